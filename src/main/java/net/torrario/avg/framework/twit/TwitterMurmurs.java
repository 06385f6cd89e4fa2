package net.torrario.avg.framework.twit;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Posts tweets with the Twitter handed to the last constructor call. Blocks on the network, so
 * call tweet2() off the UI thread.
 */
public class TwitterMurmurs {
	private static Twitter twitter;

	public TwitterMurmurs(Twitter twitter) {
		TwitterMurmurs.twitter = twitter;
	}
	/**
	 * Returns 0 on success, else the Twitter error code (-1 when there is none).
	 */
	public static int tweet2(String text) {
		return update(new StatusUpdate(text));
	}
	public static int tweet2(String text, String picturePath) {
		StatusUpdate status = new StatusUpdate(text);
		status.media(new File(picturePath));
		return update(status);
	}
	private static int update(StatusUpdate status) {
		try {
			twitter.updateStatus(status);
			return 0;
		} catch (TwitterException e) {
			e.printStackTrace();
			return e.getErrorCode();
		}
	}
}
