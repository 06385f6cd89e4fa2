package net.torrario.avg.framework.twit;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Access token and user info storage in the SharedPreferences named by settings.pref_key. The
 * settings are remembered by getTwitterInstance() or storeAccessToken().
 */
public class TwitterUtils {
	private static final String KEY_SCREEN_NAME = "screen_name";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_IMAGE_URL = "profile_image_url";

	private static TwitterSettings settings;

	/**
	 * Returns a new Twitter with the consumer key set, and the stored token when there is one.
	 */
	public static Twitter getTwitterInstance(Context context, TwitterSettings s) {
		settings = s;
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(s.consumer_key, s.consumer_secret);
		setAccessToken(context, twitter);
		return twitter;
	}
	public static void setAccessToken(Context context, Twitter twitter) {
		AccessToken token = loadAccessToken(context);
		if (token != null) {
			twitter.setOAuthAccessToken(token);
		}
	}
	public static void storeAccessToken(Context context, TwitterSettings s, AccessToken token) {
		settings = s;
		prefs(context).edit()
				.putString(s.sub_key_oauth_token, token.getToken())
				.putString(s.sub_key_oauth_token_secret, token.getTokenSecret())
				.commit();
	}
	public static boolean hasAccessToken(Context context) {
		return loadAccessToken(context) != null;
	}
	public static void deleteAccessToken(Context context) {
		prefs(context).edit()
				.remove(settings.sub_key_oauth_token)
				.remove(settings.sub_key_oauth_token_secret)
				.commit();
	}
	/**
	 * Returns {screen name, user name, profile image URL}; absent entries are null.
	 */
	public static String[] getUserInfo(Context context) {
		SharedPreferences p = prefs(context);
		return new String[] { p.getString(KEY_SCREEN_NAME, null),
				p.getString(KEY_USER_NAME, null), p.getString(KEY_IMAGE_URL, null) };
	}
	public static void putUserInfo(Context context, String[] info) {
		prefs(context).edit()
				.putString(KEY_SCREEN_NAME, info[0])
				.putString(KEY_USER_NAME, info[1])
				.putString(KEY_IMAGE_URL, info[2])
				.commit();
	}
	public static void deleteUserInfo(Context context) {
		prefs(context).edit()
				.remove(KEY_SCREEN_NAME)
				.remove(KEY_USER_NAME)
				.remove(KEY_IMAGE_URL)
				.commit();
	}
	private static AccessToken loadAccessToken(Context context) {
		SharedPreferences p = prefs(context);
		String token = p.getString(settings.sub_key_oauth_token, null);
		String secret = p.getString(settings.sub_key_oauth_token_secret, null);
		if (token == null || secret == null) {
			return null;
		}
		return new AccessToken(token, secret);
	}
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(settings.pref_key, Context.MODE_PRIVATE);
	}
}
