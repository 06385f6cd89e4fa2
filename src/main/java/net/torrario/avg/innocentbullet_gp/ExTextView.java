/*
 * A TextView whose setExText turns custom escape codes into HTML with ExUtils.convertTag and
 * renders them with Html.fromHtml. Image tags are resolved by name to drawable resources in the
 * app package and drawn at 1.25 times their intrinsic size.
 */
package net.torrario.avg.innocentbullet_gp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExTextView extends TextView {

	private Context context;

	public ExTextView(Context context){
		super(context);
		this.context = context;
	}
	public ExTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ExTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}

	private Html.ImageGetter exGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
			// Resources.NotFoundException.
			int id = getResources().getIdentifier(source, "drawable", context.getPackageName());


			Drawable extextdrawable = getResources().getDrawable(id);
			// Example: a 40×32 drawable is bounded to 50×40; the cast truncates fractions.
			int dw = (int)( extextdrawable.getIntrinsicWidth() * 1.25 );
			int dh = (int)( extextdrawable.getIntrinsicHeight() * 1.25 );

			extextdrawable.setBounds(0, 0, dw, dh);

			return extextdrawable;
		}
	};

	public void setExText(String text){
		CharSequence htmlText = Html.fromHtml(ExUtils.convertTag(text), exGetter, null);
		this.setText(htmlText);
	}

}
