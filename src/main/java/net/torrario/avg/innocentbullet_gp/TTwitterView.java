/*
 * Builds and runs an overlay panel for posting a tweet over a game surface, with every size taken
 * from TScreenStatus. The top bar holds a login button, or once authorized the user's icon, names
 * and a logout button; the bottom bar holds a text field, a fixed hashtag, and tweet, screenshot
 * and back buttons. One click listener dispatches by view id and moves the integer phase between
 * states. A caller polls tick(), which finishes the login and logout flows by checking TwitterMain
 * and returns true while a wait is in progress. The constructor must be followed by
 * showTwitterView() before any click arrives, and back() slides both bars out and detaches the
 * root layout.
 */
package net.torrario.avg.innocentbullet_gp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.torrario.avg.framework.twit.TwitterMain;

public class TTwitterView {

	/**
	 * Values held in phase. tick() returns false for STATUSNONE and BACKEND and true for the other
	 * waiting values, except that LOGINWAIT and LOGOUTWAIT return false once their flow finishes.
	 */
	public static final int LOGINWAIT = 1;
	public static final int LOGOUTWAIT = 2;
	public static final int TWEETWAIT = 3;
	public static final int BACKWAIT = 4;
	public static final int BACKEND = 5;
	public static final int CLOSEVIEWWAIT = 6;
	public static final int TEXTEDITWAIT = 7;
	public static final int STATUSNONE = 0;

	// View ids
	public static final int LOGINBUTTON_ID = 1;
	public static final int LOGOUTBUTTON_ID = 2;
	public static final int SCREENNAME_ID = 3;
	public static final int USERNAME_ID = 4;
	public static final int IMAGEURL_ID = 5;
	public static final int EDIT_TEXT_ID = 6;
	public static final int HASHTAGVIEW_ID = 7;
	public static final int TWEETBUTTON_ID = 8;
	public static final int SCREENSHOT_ID = 9;
	/**
	 * SCREENSHOT_ID and BACKBUTTON_ID also serve as anchors in LEFT_OF rules, so the ids within
	 * one parent layout must stay distinct.
	 */
	public static final int BACKBUTTON_ID = 10;
	public static final int MAINVIEW_ID = 11;

	// Layout size shortcuts
	final private int FP = LinearLayout.LayoutParams.FILL_PARENT;
	final private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	// TwitterOAuth
	TwitterMain twitMain;
	/**
	 * Supplies surfaceWidth, surfaceHeight, left, top and magnification, from which every position
	 * and size in the panel is derived.
	 */
	TScreenStatus tss;

	// Text size and colors
	public static final int DEFAULT_TEXTSIZE = 16;
	/**
	 * Alpha 192 of 255 gives a mostly opaque black behind both bars.
	 */
	private static final int BACKGROUNDCOLOR = Color.argb(192, 0, 0, 0);
	private static final int BUTTONNORMALCOLOR = Color.GREEN;
	private static final int USERNAMECOLOR = Color.WHITE;
	private static final int SCREENNAMECOLOR = Color.rgb(188, 188, 188);
	private static final int HASHTAGCOLOR = Color.rgb(127, 127, 127);
	private static final int SCRSHOTFLAGCOLOR = Color.argb(192, 127, 127, 127);

	// context
	Context context;
	/**
	 * Parent that receives mainlayout in showTwitterView() and loses it once the close animation
	 * ends.
	 */
	AbsoluteLayout absoluteLayout;

	// Click listener shared by all views
	private View.OnClickListener listener;

	// Top bar
	LinearLayout toplayout_back;
	RelativeLayout tweetTextlayout;
	private int toplayoutW;
	private int toplayoutH;
	RelativeLayout mainlayout;
	RelativeLayout toplayout_front;

	// Bottom bar
	LinearLayout buttomlayout_back;
	private EditText edit;
	private TextView hashtagView;
	RelativeLayout buttomlayout_front;
	private int buttomlayoutW;
	private int buttomlayoutH;

	// Tweet, screenshot and back buttons
	private ImageButton tweetButton;
	private ImageButton scrButton;
	private ImageButton backButton;

	// Login/logout button and user info
	private ImageButton oauthButton;
	private Bitmap oauthButtonBitmap;
	private TextView screenNameText;
	private TextView userNameText;
	private ImageView profileimgv;

	private Resources res;
	ProgressDialog waitDialog;

	/**
	 * Name returned by tScreenShot.get(); scrdelete() passes it to tstorage.rm().
	 */
	private String scrpath;

	/**
	 * Changed on the UI thread by the listener, tick(), the animation listener and the AsyncTask
	 * callbacks.
	 */
	private int phase;
	
	/**
	 * Full path handed to tweet(); set back to the empty string whenever no screenshot is
	 * attached.
	 */
	private String storage_scrpath;

	/**
	 * True while a screenshot is attached; it also decides whether the app link is appended to the
	 * tweet.
	 */
	private boolean scrflag;

	/**
	 * Builds no views. showTwitterView() does that, so the listener below assumes edit,
	 * hashtagView and scrButton exist before any click reaches it.
	 */
	public TTwitterView(Context context, AbsoluteLayout absoluteLayout,
                        TScreenStatus tss) {

		this.context = context;
		this.absoluteLayout = absoluteLayout;
		this.tss = tss;

		storage_scrpath = "";
		scrflag = false;
		res = context.getResources();

		phase = STATUSNONE;
		// One TwitterMain serves the listener, tick() and both background tasks.
		twitMain = new TwitterMain(context);
		listener = new View.OnClickListener() {
			public void onClick(View v) {

				// While the panel is closing, every click is ignored so nothing starts during the
				// slide-out.
				if (getPhase() == BACKWAIT)
					return;

				switch (v.getId()) {

				case LOGINBUTTON_ID:

					// With no active network the OAuth flow is not started and phase returns to
					// idle.
					if (!isConnected(TTwitterView.this.context)) {
						showToast("インターネットに繋がっておりません");
						phase = STATUSNONE;
						break;
					}
					// tick() then polls twitOauthCheck() until it passes and rebuilds the top bar
					// with the user info.
					phase = LOGINWAIT;
					twitMain.twitOauth();
					break;
				case LOGOUTBUTTON_ID:
					LogUtil.log("Button:ログアウト");
					// Only the phase changes here; tick() clears the stored authorization and then
					// closes the panel.
					phase = LOGOUTWAIT;
					break;
				case TWEETBUTTON_ID:
					LogUtil.log("Button:投稿する");
					phase = TWEETWAIT;
					// Example: text "hi", hashtag " #tag" and a screenshot attached give "hi #tag
					// " followed by the app link; with no screenshot the link and its space are
					// left off.
					String s = " " + res.getString(R.string.app_link);
					final String tweettext = edit.getText().toString()
							+ hashtagView.getText().toString()
							+ ((scrflag) ? s : "");
					final String str = String.valueOf(tweettext.length());
					LogUtil.log("Button:" + str);

					// An empty tweet stops here, before the progress dialog is shown.
					if (tweettext.length() == 0) {
						showToast("tweetするテキストを入力してください。");
						phase = STATUSNONE;
						break;
					}
					waitDialog = new ProgressDialog(TTwitterView.this.context);
					waitDialog.setMessage("ツイートしています……");
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.show();
					// The post runs off the UI thread; onPostExecute runs on the UI thread, so the
					// toasts, phase and dialog can be changed there.
					AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
						@Override
							protected Integer doInBackground(Void... params) {
							return twitMain.tweet(tweettext,
									storage_scrpath);
						}
						@Override
							protected void onPostExecute(Integer status) {
							// Status 0 means success; back(null) then closes the panel using the
							// text field's window token.
							if (status == 0) {
								showToast("ツイートが完了しました ！");
								phase = STATUSNONE;
								back(null);
							} else {
								// Statuses 186, 187 and -2 get their own messages and any other
								// status is shown with its number; phase goes back to idle so
								// tick() stops returning true.
								if (status == 186)
									showToast("文字数オーバーです。");
								else if (status == 187)
									showToast("ツイートが重複しています。");
								else if (status == -2)
									showToast("投稿するにはtwitterにログインする必要があります。");
								else
									showToast("ツイートに失敗しました。 errorcode=" + status);
								phase = STATUSNONE;
							}
							// The dialog is dismissed on both success and failure.
							waitDialog.dismiss();
						}
					};
					task.execute();

					break;
				case SCREENSHOT_ID:
					// Toggle attaching a screenshot to the tweet
					LogUtil.log("Button:スクリーンショット");

					// Same sizes as in buttomLayoutMake(); e.g. surfaceHeight 720 gives buttonSize
					// 60, so a 180 by 120 image.
					int buttonSize = tss.surfaceHeight / 12;
					final int buttonWidth = buttonSize * 3;
					final int buttonHeight = buttonSize * 2;

					if (!scrflag) {
						// Takes a new screenshot through the Avg activity, so context must be an
						// Avg here and in scrdelete().
						scrpath = ((Avg) TTwitterView.this.context).tScreenShot.get();
						storage_scrpath =  ((Avg) TTwitterView.this.context).tstorage.storagePath + scrpath;
						showToast("スクリーンショットを添付しました\n"
								+ "tweetに画像と商品ページのリンクを\n追加します。");
						Bitmap scrButtonBitmap = BitmapFactory.decodeResource(res,
								R.drawable.twitter_02_1);
						scrButtonBitmap = Bitmap.createScaledBitmap(scrButtonBitmap,
								buttonWidth, buttonHeight, true);
						scrButton.setImageBitmap(scrButtonBitmap);
						scrflag = true;
					} else {
						// Removes the stored file and clears the path and flag; the button image
						// is then set back to the unattached one.
						scrdelete();

						showToast("スクリーンショットを削除しました");

						Bitmap scrButtonBitmap = BitmapFactory.decodeResource(res,
								R.drawable.twitter_02);
						scrButtonBitmap = Bitmap.createScaledBitmap(scrButtonBitmap,
								buttonWidth, buttonHeight, true);
						scrButton.setImageBitmap(scrButtonBitmap);

					}

					break;
				case BACKBUTTON_ID:
					LogUtil.log("Button:戻る");
					back(v);
					break;
				case MAINVIEW_ID:
					// A tap on the empty background of the panel closes the soft keyboard.
					hideImeKeyboard(v);
					break;
				default:
					break;
				}
			}
		};
	}

	public void showTwitterView() {
		// The root covers the game surface at its left/top offset; both bar builders add into it,
		// so it must exist before they run.
		mainlayout = new RelativeLayout(context);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				tss.surfaceWidth, tss.surfaceHeight, tss.left, tss.top);
		mainlayout.setLayoutParams(params);
		mainlayout.setId(MAINVIEW_ID);
		mainlayout.setOnClickListener(listener);

		topLayoutMake();

		buttomLayoutMake();

		absoluteLayout.addView(mainlayout);

	}

	private void hideImeKeyboard(View v) {
		// Hide the soft keyboard
		InputMethodManager im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Takes the window token of the view passed in, so that view must be attached to a window.
		im.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void back(View v) {
		// Called with null from the tweet callback and from tick(); falls back to edit, which
		// exists only after showTwitterView().
		if (v == null)
			v = edit;
		hideImeKeyboard(v);
		// The guard keeps a second back press from starting the animation again and deleting the
		// screenshot twice.
		if (getPhase() != BACKWAIT) {
			phase = BACKWAIT;

			closeViewAnimation();
			scrdelete();
		}
	}

	private void closeViewAnimation() {
		// Slides the top bar up by its own height (to -1.0) while the bottom bar slides down by
		// its height (to 1.0); both last 300 ms, so only translate2 needs a listener.
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());

		TranslateAnimation translate2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		translate2.setDuration(300);
		translate2.setInterpolator(new AccelerateInterpolator());

		translate2.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				LogUtil.log("animation:start");
				// A pending login wait becomes CLOSEVIEWWAIT, so tick() stops polling for login
				// while the panel closes.
				if (phase == BACKWAIT)
					phase = BACKWAIT;
				else if (phase == LOGINWAIT)
					phase = CLOSEVIEWWAIT;
			}

			public void onAnimationEnd(Animation animation) {
				LogUtil.log("animation:end");

				// The Handler is created on the UI thread, so the removal runs on a later pass of
				// its message loop rather than inside the animation callback.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						absoluteLayout.removeView(mainlayout);
						// Clearing mainlayout makes getVisible() return false, and phase goes back
						// to idle.
						mainlayout = null;
						phase = STATUSNONE;
					}

				});
			}
		});
		buttomlayout_back.startAnimation(translate2);
		toplayout_back.startAnimation(translate);
	}

	private void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public void topLayoutMake() {

		toplayout_back = new LinearLayout(context);

		// Background panel of the top bar
		toplayout_front = new RelativeLayout(context);
		toplayout_front.setBackgroundColor(BACKGROUNDCOLOR);

		toplayoutW = tss.surfaceWidth;
		// Example: surfaceHeight 720 gives a 72 pixel top bar across the full width.
		toplayoutH = tss.surfaceHeight / 10;

		RelativeLayout.LayoutParams param;

		// OAuth button
		oauthButton = new ImageButton(context);
		// The button is created before the authorization check because login_State() reuses it as
		// the logout button.
		oauthButton.setOnClickListener(listener);
		oauthButton.setBackgroundColor(Color.TRANSPARENT);

		// Not logged in yet: show the login button only
		if (!twitMain.twitOauthCheck()) {
			oauthButton.setId(LOGINBUTTON_ID);

			oauthButtonBitmap = BitmapFactory.decodeResource(res,
					R.drawable.twitter_login);
			// Example: surfaceHeight 720 gives 65, so the login image is scaled to 390 by 65.
			int OauthButtonH = tss.surfaceHeight / 11;
			int OauthButtonW = OauthButtonH * 6;
			Bitmap dst = Bitmap.createScaledBitmap(oauthButtonBitmap,
					OauthButtonW, OauthButtonH, true);

			oauthButton.setImageBitmap(dst);

			param = new RelativeLayout.LayoutParams(WC, WC);
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			toplayout_front.addView(oauthButton, param);

		} else {

			login_State();
		}
		toplayout_back.addView(toplayout_front, createParam(toplayoutW,
														toplayoutH));

		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());

		// A LayoutAnimationController plays the slide-in from one bar height above when the bar's
		// children are first laid out.
		LayoutAnimationController la = new LayoutAnimationController(translate);
		toplayout_back.setLayoutAnimation(la);

		mainlayout.addView(toplayout_back, createParam(toplayoutW,
													   toplayoutH));
	}

	private void buttomLayoutMake() {

		buttomlayout_back = new LinearLayout(context);

		// Background panel of the bottom bar
		buttomlayout_front = new RelativeLayout(context);
		buttomlayout_front.setBackgroundColor(BACKGROUNDCOLOR);

		// Holds the text field and the hashtag
		tweetTextlayout = new RelativeLayout(context);

		buttomlayoutW = tss.surfaceWidth;
		// Example: surfaceHeight 720 gives a 180 pixel bottom bar.
		buttomlayoutH = tss.surfaceHeight / 4;

		RelativeLayout.LayoutParams param;

		// Both paddings come from surfaceWidth; e.g. 1280 gives 8.
		int padWidth = tss.surfaceWidth / 160;
		int padHeight = tss.surfaceWidth / 160;

		// Tweet text field
		edit = new EditText(context);
		edit.setId(EDIT_TEXT_ID);
		edit.setGravity(Gravity.TOP);

		// #app
		hashtagView = new TextView(context);
		// The padding scales with the screen magnification from a base of 15.
		int hashtagPad = (int) (15 * tss.magnification);
		hashtagView.setPadding(hashtagPad, hashtagPad, hashtagPad, hashtagPad);
		// The leading space keeps the hashtag apart from the typed text when the two are joined
		// into the tweet.
		String tag = " " + res.getString(R.string.hash_tag_apl);
		hashtagView.setText(tag, BufferType.NORMAL);
		hashtagView.setTextColor(HASHTAGCOLOR);

		// setting

		int textWidth = tss.surfaceWidth / 12 * 7 ;
		int textHeight = tss.surfaceHeight / 4;
		edit.setWidth(textWidth);
		edit.setHeight(textHeight);

		edit.setTextSize(DEFAULT_TEXTSIZE);
		hashtagView.setTextSize(DEFAULT_TEXTSIZE);

		// The holder layout gets the padded size; e.g. 742 - 16 = 726 wide and 180 - 16 = 164
		// high, while edit keeps the unpadded size set above.
		textWidth -= padWidth * 2;
		textHeight -= padHeight * 2;

		param = new RelativeLayout.LayoutParams(WC, WC);

		tweetTextlayout.addView(edit, param);
		param = new RelativeLayout.LayoutParams(WC, WC);

		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Aligned right and bottom, the hashtag overlays the lower right corner of the text field.
		tweetTextlayout.addView(hashtagView, param);

		param = new RelativeLayout.LayoutParams(textWidth, textHeight);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		buttomlayout_front.addView(tweetTextlayout, param);

		// Buttons
		int buttonSize = tss.surfaceHeight / 12;
		final int buttonWidth = buttonSize * 3;
		final int buttonHeight = buttonSize * 2;

		tweetButton = new ImageButton(context);
		scrButton = new ImageButton(context);
		backButton = new ImageButton(context);

		tweetButton.setId(TWEETBUTTON_ID);
		scrButton.setId(SCREENSHOT_ID);
		backButton.setId(BACKBUTTON_ID);

		tweetButton.setBackgroundColor(Color.TRANSPARENT);
		scrButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setBackgroundColor(Color.TRANSPARENT);

		Bitmap tweetButtonBitmap = BitmapFactory.decodeResource(res,
				R.drawable.twitter_01);
		Bitmap scrButtonBitmap = BitmapFactory.decodeResource(res,
				R.drawable.twitter_02);
		Bitmap backButtonBitmap = BitmapFactory.decodeResource(res,
				R.drawable.twitter_03);

		tweetButtonBitmap = Bitmap.createScaledBitmap(tweetButtonBitmap, buttonWidth,
				buttonHeight, true);
		tweetButton.setImageBitmap(tweetButtonBitmap);

		scrButtonBitmap = Bitmap.createScaledBitmap(scrButtonBitmap, buttonWidth,
				buttonHeight, true);
		scrButton.setImageBitmap(scrButtonBitmap);

		backButtonBitmap = Bitmap.createScaledBitmap(backButtonBitmap, buttonWidth,
				buttonHeight, true);
		backButton.setImageBitmap(backButtonBitmap);

		// Back sits at the far right, the screenshot button to its left and the tweet button to
		// the left of that, chained through LEFT_OF.
		param = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttomlayout_front.addView(backButton, param);

		param = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.LEFT_OF, BACKBUTTON_ID);
		buttomlayout_front.addView(scrButton, param);

		param = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.LEFT_OF, SCREENSHOT_ID);
		buttomlayout_front.addView(tweetButton, param);

		tweetButton.setOnClickListener(listener);
		scrButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);

		// Slide-in animation for the bottom bar
		buttomlayout_back.addView(buttomlayout_front, createParam(
				buttomlayoutW, buttomlayoutH));
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());

		LayoutAnimationController la = new LayoutAnimationController(translate);
		buttomlayout_back.setLayoutAnimation(la);

		param = new RelativeLayout.LayoutParams(buttomlayoutW, buttomlayoutH);
		// Pins the bottom bar to the bottom edge of mainlayout.
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mainlayout.addView(buttomlayout_back, param);

	}

	private void login_State() {
		// Rebuilds the top bar from scratch; called from topLayoutMake() when already authorized
		// and from tick() right after login.
		toplayout_front.removeAllViews();

		RelativeLayout.LayoutParams param;

		screenNameText = new TextView(context);
		userNameText = new TextView(context);
		profileimgv = new ImageView(context);

		screenNameText.setId(SCREENNAME_ID);
		userNameText.setId(USERNAME_ID);
		profileimgv.setId(IMAGEURL_ID);

		// Profile image size
		int profileimgvH = tss.surfaceHeight / 11;
		int profileimgvW = profileimgvH;

		// Switch the button to logout
		oauthButton.setId(LOGOUTBUTTON_ID);

		oauthButtonBitmap = BitmapFactory.decodeResource(res,
				R.drawable.twitter_logout);

		// This unscaled image is replaced by the scaled one a few lines below.
		oauthButton.setImageBitmap(oauthButtonBitmap);

		int OauthButtonH = tss.surfaceHeight / 11;
		int OauthButtonW = OauthButtonH * 6;
		Bitmap dst = Bitmap.createScaledBitmap(oauthButtonBitmap,
				OauthButtonW, OauthButtonH, true);

		oauthButton.setImageBitmap(dst);

		// Index 0 is shown as the screen name, 1 as the user name, and 2 is the icon URL. Looking
		// them up and downloading the icon use the network, so they run off the UI thread and the
		// views are filled when they finish.
		AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
			private Bitmap profile;

			@Override
			protected String[] doInBackground(Void... params) {
				// The user info comes back as an array read at indexes 0, 1 and 2.
				String user[] = twitMain.getUserInfo();

				// Use the cached icon, otherwise download and cache it
				profile = getTwitterIcon();
				if (profile == null) {
					URL imageURL;
					try {
						// A null user array makes user[2] throw NullPointerException, which is
						// caught below, so the icon stays null.
						imageURL = new URL(user[2]);

						try {
							InputStream inputStream = imageURL.openConnection().getInputStream();
							try {
								profile = BitmapFactory.decodeStream(inputStream);
							} finally {
								inputStream.close();
							}
							if (profile != null) {
								// Only a successfully decoded icon is written to the cache file.
								setTwitterIcon(profile);
							}
						} catch (IOException e) {
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						LogUtil.log("twittelgoin:userinfo is null");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				return user;
			}

			@Override
			protected void onPostExecute(String[] user) {
				if (profile != null) {
					profileimgv.setImageBitmap(profile);
				}
				// A failed lookup leaves the names empty.
				if (user != null) {
					userNameText.setText(" " + user[1]);
					screenNameText.setText("　@" + user[0]);
				}
			}
		};
		task.execute();

		// The colors are set at once; the text itself arrives when the task finishes.
		userNameText.setTextColor(USERNAMECOLOR);
		screenNameText.setTextColor(SCREENNAMECOLOR);

		// Profile image
		param = new RelativeLayout.LayoutParams(profileimgvW, profileimgvH);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		toplayout_front.addView(profileimgv, param);

		// User
		param = new RelativeLayout.LayoutParams(WC, WC);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		// The icon, user name and screen name are chained left to right through RIGHT_OF.
		param.addRule(RelativeLayout.RIGHT_OF, IMAGEURL_ID);
		toplayout_front.addView(userNameText, param);

		// Screen
		param = new RelativeLayout.LayoutParams(WC, WC);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.RIGHT_OF, USERNAME_ID);
		toplayout_front.addView(screenNameText, param);

		// oauth
		param = new RelativeLayout.LayoutParams(WC, WC);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toplayout_front.addView(oauthButton, param);

	}

	/**
	 * Removes the stored authorization, clears the user views and deletes the cached icon, so the
	 * next login downloads a fresh one.
	 */
	private void logout_state() {
		twitMain.twitOauthDelete();
		screenNameText.setText(null);
		userNameText.setText(null);
		profileimgv.setImageBitmap(null);

		deleteTwitterIcon();
	}

	public int getPhase() {
		return phase;
	}

	/**
	 * Polled by the caller; a true result means a login, logout, tweet or close is still pending.
	 */
	public boolean tick() {

		switch (getPhase()) {
		case BACKEND:
			return false;
		case STATUSNONE:
			return false;
		case TWEETWAIT:
			return true;
		case LOGINWAIT:
			// Repeats on each call until the OAuth flow has stored credentials, then sets the
			// token and shows the user info.
			if (twitMain.twitOauthCheck() != true) {
				LogUtil.log("tick:login...");
				return true;
			}

			LogUtil.log("tick:login!");
			twitMain.twitTokenSet();
			login_State();
			showToast("ログインしました！");
			phase = STATUSNONE;
			return false;
		case CLOSEVIEWWAIT:
			return true;
		case TEXTEDITWAIT:
			return true;
		case BACKWAIT:
			return true;
		case LOGOUTWAIT:
			// Logout spans two calls: the first clears the authorization and returns true, and the
			// next sees the check fail and closes the panel.
			if (twitMain.twitOauthCheck() == true) {
				LogUtil.log("tick:logout...");
				logout_state();
				return true;
			}
			LogUtil.log("tick:logout!");
			phase = STATUSNONE;
			back(null);
			return false;
		}
		return false;
	}

	/**
	 * Creates LinearLayout params of the given width and height.
	 */
	private LinearLayout.LayoutParams createParam(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}

	public boolean getVisible() {
		// True from showTwitterView() until the removal posted after the close animation has run.
		return (mainlayout == null) ? false : true;
	}

	/**
	 * Empty implementations, so a listener overrides only the callbacks it needs.
	 */
	public class AnimationListenerAdapter implements
			Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	public static boolean isConnected(Context context) {

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// Returns false when there is no active network.
		return activeNetwork != null ? conMgr.getActiveNetworkInfo()
				.isConnected() : false;
	}

	/**
	 * Removes the attached screenshot from storage.
	 */
	private void scrdelete() {
		((Avg) context).tstorage.rm(scrpath);
		storage_scrpath = "";

		scrButton.setBackgroundColor(Color.TRANSPARENT);
		
		scrflag = false;
	}

	// Loads the cached Twitter icon from internal storage
	private Bitmap getTwitterIcon() {
		context.getFilesDir();

		String filename = "icon.png";
		Bitmap image = null;
		FileInputStream inputStream = null;
		try {
			try {
				inputStream = context.openFileInput(filename);
				image = BitmapFactory.decodeStream(inputStream);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
		return image;
	}

	// Saves the Twitter icon to internal storage
	private void setTwitterIcon(Bitmap image) {

		context.getFilesDir();
		String filename = "icon.png";
		FileOutputStream fileOutputStream = null;
		try {
			try {
				fileOutputStream = context.openFileOutput(filename,
						Context.MODE_PRIVATE);
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				image.compress(CompressFormat.PNG, 100, fileOutputStream);
			} finally {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
	}

	// Deletes the cached Twitter icon
	private void deleteTwitterIcon() {
		// Same file name as in getTwitterIcon() and setTwitterIcon(); all three must match.
		String filename = "icon.png";
		context.deleteFile(filename);
	}
}
