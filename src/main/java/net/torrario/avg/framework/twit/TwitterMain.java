/*
 * Loads Twitter settings from the XML resource R.xml.xml_twitter into a TwitterSettings object and
 * builds one Twitter instance from them through TwitterUtils. The other methods share that
 * instance and the Context: they start authorization in the TwitterOauth activity, check or delete
 * the stored token, post tweets through TwitterMurmurs and read user info. Most calls only work
 * once TwitterUtils reports an access token, so twitOauth or twitTokenSet has to come first.
 */
package net.torrario.avg.framework.twit;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.widget.Toast;

import java.io.IOException;

import net.torrario.avg.innocentbullet_gp.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterMain{
	private Context context;
	private TwitterSettings twitconst;
	private Twitter mTwitter;
	private User user;


	public TwitterMain(Context context) {
		this.context = context;
		twitconst = new TwitterSettings();
		// Each known tag name copies its text into the field of the same name; other tags are
		// skipped, and a tag that is absent leaves its field as TwitterSettings set it.
		XmlResourceParser twitparser = context.getResources().getXml(R.xml.xml_twitter);

		try{
			// nextText moves the parser to the matching end tag, so the next() in the loop header
			// resumes after the element that was just read.
			for(int eventType = twitparser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = twitparser.next()){
				if (eventType == XmlPullParser.START_TAG) {
					if (twitparser.getName().equals("consumer_key")){
						twitconst.consumer_key = twitparser.nextText();
					}
					else if(twitparser.getName().equals("consumer_secret")){
						twitconst.consumer_secret = twitparser.nextText();
					}
					else if(twitparser.getName().equals("callback_url")){
						twitconst.callback_url = twitparser.nextText();
					}
					else if(twitparser.getName().equals("param_oauth_token")){
						twitconst.param_oauth_token = twitparser.nextText();
					}
					else if(twitparser.getName().equals("param_oauth_verifier")){
						twitconst.param_oauth_verifier = twitparser.nextText();
					}
					else if(twitparser.getName().equals("pref_key")){
						twitconst.pref_key = twitparser.nextText();
					}
					else if(twitparser.getName().equals("sub_key_oauth_token")){
						twitconst.sub_key_oauth_token = twitparser.nextText();
					}
					else if(twitparser.getName().equals("sub_key_oauth_token_secret")){
						twitconst.sub_key_oauth_token_secret = twitparser.nextText();
					}
					else if(twitparser.getName().equals("hash_tag")){
						twitconst.hash_tag = twitparser.nextText();
					}
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			twitparser.close();
		}
		// Built once here from the settings; every later call in this class uses this same
		// instance.
		mTwitter = TwitterUtils.getTwitterInstance(context, twitconst);
	}
	/**
	 * Starts TwitterOauth only when no token is stored, then returns true in every case, so the
	 * result says nothing about whether authorization succeeded.
	 */
	public boolean twitOauth(){
		if(!twitOauthCheck()){
			Intent i = new Intent(context,TwitterOauth.class);
			i.putExtra("TwitterSettings", twitconst);
			context.startActivity(i);
		}
		return true;
	}
	public boolean twitOauthCheck(){
		return TwitterUtils.hasAccessToken(context);
	}
	public void twitOauthDelete(){
		TwitterUtils.deleteAccessToken(context);
		TwitterUtils.deleteUserInfo(context);
		showToast("ログアウトしました。");
	}
	/**
	 * Returns -2 without tweeting when no token is stored; otherwise returns whatever tweet2
	 * returns. An empty pict picks the text-only overload, and a null pict throws
	 * NullPointerException at length().
	 */
	public int tweet(String str, String pict){
		int returnint = -2;
		// The constructor hands the Twitter instance to TwitterMurmurs' static tweet methods
		new TwitterMurmurs(mTwitter);

		if(twitOauthCheck()){
			if(pict.length() > 0){
				returnint = TwitterMurmurs.tweet2(str, pict);
			}else{
				returnint = TwitterMurmurs.tweet2(str);
			}
		}
		return returnint;
	}
	/**
	 * Returns {screen name, name, profile image URL}. Cached values are used when slots 1 and 2
	 * are both non-null; otherwise all three are fetched again and cached with putUserInfo.
	 * Returns null on IllegalStateException or TwitterException.
	 */
	public String[] getUserInfo(){
		try {
			String strScrName;
			String[] uinfo = new String[3];

			String[] tmpinfo = TwitterUtils.getUserInfo(context);
			uinfo[0] = tmpinfo[0];
			uinfo[1] = tmpinfo[1];
			uinfo[2] = tmpinfo[2];

			if ((uinfo[1] != null)&&(uinfo[2] != null)) {
				return uinfo;
			} else {
				strScrName = mTwitter.getScreenName();
				uinfo[0] = strScrName;
				user = mTwitter.showUser(strScrName);
				uinfo[1] = user.getName();
				uinfo[2] = user.getProfileImageURL();

				TwitterUtils.putUserInfo(context, uinfo);
			}

			return uinfo;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return null;
	}
	private void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * True only when getScreenName returns non-null; an IllegalStateException gives false without
	 * any log.
	 */
	public boolean twitUserCheck(){
		boolean retflg = false;
		try {
			String scrName = mTwitter.getScreenName();
			if (scrName != null) {
				retflg = true;
			}
		} catch (IllegalStateException e1) {
		} catch (TwitterException e1) {
			e1.printStackTrace();
		}
		return retflg;
	}
	public void twitTokenSet(){
		TwitterUtils.setAccessToken(context, mTwitter);
	}
}
