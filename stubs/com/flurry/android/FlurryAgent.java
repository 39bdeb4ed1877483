/*
 * Stand-in for the analytics agent, which reports to an outside service that can't be had here.
 * It has only the members this project calls, and writes each session start and end and each event
 * to android.util.Log, so a run shows what would be reported.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getPackageName() + " key=" + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getPackageName());
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, null, false);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		logEvent(eventName, parameters, false);
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		// timed only tags the line; unlike the real agent, no duration is kept.
		Log.i(TAG, "event: " + eventName + (parameters == null ? "" : " " + parameters) + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String eventName) {
		Log.i(TAG, "end timed event: " + eventName);
	}
}
