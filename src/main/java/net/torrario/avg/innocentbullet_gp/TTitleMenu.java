package net.torrario.avg.innocentbullet_gp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * The title screen: the title picture and the site button, which opens the purchase dialog.
 */
class TTitleMenu {
	private Context context;
	ImageView titleView;
	ImageButton siteButton;

	TTitleMenu(Context context, FrameLayout screen, TScreenStatus tss) {
		this.context = context;
		titleView = new ImageView(context);
		titleView.setImageResource(R.drawable.title);
		titleView.setScaleType(ImageView.ScaleType.FIT_XY);
		titleView.setVisibility(View.GONE);
		screen.addView(titleView, new FrameLayout.LayoutParams(tss.surfaceWidth, tss.surfaceHeight));

		siteButton = new ImageButton(context);
		siteButton.setImageResource(R.drawable.tm_site);
		siteButton.setScaleType(ImageView.ScaleType.FIT_XY);
		siteButton.setBackgroundColor(Color.TRANSPARENT);
		siteButton.setVisibility(View.GONE);
		siteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((Avg)TTitleMenu.this.context).tAuthentication.showPurchaseDialog();
			}
		});
		screen.addView(siteButton, new FrameLayout.LayoutParams(tss.surfaceWidth / 4, tss.surfaceWidth / 12,
				Gravity.RIGHT | Gravity.BOTTOM));
	}

	/**
	 * The site button shows only while the licence is not bought.
	 */
	void show() {
		titleView.setVisibility(View.VISIBLE);
		siteButton.setVisibility(((Avg)context).authentication.bought ? View.GONE : View.VISIBLE);
	}

	void hide() {
		titleView.setVisibility(View.GONE);
		siteButton.setVisibility(View.GONE);
	}

	void siteButtonhide() {
		siteButton.setVisibility(View.GONE);
	}
}
