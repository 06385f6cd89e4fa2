/*
 * Stand-in for the Google Analytics service's client, which cannot be reached here: a tracker's
 * hits are written to the log (tag GAV3) instead of being sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId, logger);
	}
}
