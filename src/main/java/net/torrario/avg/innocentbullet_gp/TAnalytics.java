/*
 * Sends one Google Analytics app-view hit for the given screen name, fetching the shared instance
 * and tracker on each call with verbose logging on.
 */
package net.torrario.avg.innocentbullet_gp;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class TAnalytics {
 private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
 public static void tracking(String screenName,Context context)
     {
	 GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
	 analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	 Tracker t = analytics.getTracker(PROPERTY_ID);
	 // The &cd parameter is the screen name, so the app view is recorded under screenName.
	 t.set("&cd", screenName);
	 t.send(MapBuilder.createAppView().build());
     }
}
