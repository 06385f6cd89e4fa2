/*
 * Stand-in for the analytics client's tracker (see GoogleAnalytics): send logs the hit.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private String trackingId;
	private Logger logger;
	private Map<String, String> params = new HashMap<String, String>();

	Tracker(String trackingId, Logger logger) {
		this.trackingId = trackingId;
		this.logger = logger;
	}

	public void set(String key, String value) {
		params.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(params);
		all.putAll(hit);
		all.put("&tid", trackingId);
		if (logger.level.compareTo(Logger.LogLevel.INFO) <= 0) {
			Log.i("GAV3", "Sending hit: " + all);
		}
	}
}
