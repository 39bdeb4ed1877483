/*
 * Sends setup-wizard lifecycle events to FlurryAgent through one lazily created shared instance.
 * Most event methods go through report, which opens a session before logging with or without
 * parameters. wizardCreated starts a timed event carrying device, package and keyboard details,
 * and wizardDestroyed or activityStopped later end a timed event by the name the caller passes and
 * close the session. The session key is chosen by whether the package name contains "emoji". Each
 * event method does nothing when given a null context.
 */
package com.solrefen.installation;

import android.content.Context;
import android.os.Build;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryReporter {

    /**
     * Created on the first getInstance call and then reused; the constructor ignores its context,
     * so contexts passed on later calls have no effect on the instance.
     */
    private static FlurryReporter sInstance;

    private static final String PARAM_PACKAGE_NAME = "PackageName";
    private static final String PARAM_ANDROID_INFO = "AndroidInfo";
    private static final String PARAM_DEVICE_INFO = "DeviceInfo";
	private static final String PARAM_ACTIVE_KEYBOARD = "ActiveKeyboard";
	private static final String PARAM_KEYBOARD_ACTIVATION_STATE = "ActivationState";
	private static final String PARAM_WIZARD_STAGE = "WizardStage";

    private static final String EVENT_NAME_WIZARD_NOTIFICATION = "Wizard Notification Shown";
    private static final String EVENT_NAME_WIZARD_DESTROYED = "WizardDestroyed";
    private static final String EVENT_NAME_WIZARD_CREATED = "WizardCreated";
    private static final String EVENT_NAME_WIZARD_RESUMED = "WizardResumed";
    private static final String DEFAULT_TOKEN = "YOUR_FLURRY_API_KEY";

    private static final String EMOJI_TOKEN = "YOUR_EMOJI_FLURRY_API_KEY";
    private boolean sIsHacked;
    private FlurryReporter(final Context context) {
    }

	public static FlurryReporter getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new FlurryReporter(context);
        }

        return sInstance;
    }

    /**
     * Returns a mutable HashMap so callers such as wizardCreated can add keys. DeviceInfo reads
     * like "brand, model || device, abi" and AndroidInfo like "REL 30" on a release build at SDK
     * 30, each passed through trimParameter.
     */
    private Map<String, String> buildDeviceInfo(Context context) {
        Map<String, String> deviceInfo = new HashMap<String, String>();

        deviceInfo.put(PARAM_PACKAGE_NAME, context.getPackageName());
        String deviceInfoString =  Build.BRAND+", "+Build.MODEL+" || "+Build.DEVICE+", "+Build.CPU_ABI;
        deviceInfo.put(PARAM_DEVICE_INFO, trimParameter(deviceInfoString));
        String androidInfoString = Build.VERSION.CODENAME + " "+ Build.VERSION.SDK_INT;
        deviceInfo.put(PARAM_ANDROID_INFO, trimParameter(androidInfoString));

        return deviceInfo;
    }

    /**
     * A null params map logs the bare event name. A null context skips both the session start and
     * the log.
     */
    private void report(final Context context, final String eventName, Map<String, String> params) {
        if (context != null) {
            startNewSession(context);
            if (params == null) {
                FlurryAgent.logEvent(eventName);
            }
            else {
                FlurryAgent.logEvent(eventName, params);
            }
        }

    }

    /**
     * Runs before every logged event, so each report call opens a session with the key from
     * getFlurryToken.
     */
    private void startNewSession(final Context context) {
        if (context != null) {
        	FlurryAgent.onStartSession(context, getFlurryToken(context, sIsHacked));
        }
    }
    private String getFlurryToken(final Context context, boolean isHacked) {

        // Plain substring test on the package name, so any package whose name contains "emoji"
        // gets EMOJI_TOKEN and every other package gets DEFAULT_TOKEN.
        if (context.getPackageName().contains("emoji"))
            return EMOJI_TOKEN;
        else
            return DEFAULT_TOKEN;
    }
    private void endSession(final Context context) {
        if (context != null) {
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * eventName must match the name of a timed event logged earlier, for example "WizardCreated"
     * from wizardCreated, for endTimedEvent to close it.
     */
    public void activityStopped(final Context context, final String eventName) {
        if (context != null) {
            FlurryAgent.endTimedEvent(eventName);
            endSession(context);
        }
    }

    public void wizardDestroyed(final Context context, final String eventName, String activationState, String stage){
        if (context != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(PARAM_KEYBOARD_ACTIVATION_STATE, activationState);
            params.put(PARAM_WIZARD_STAGE, stage);
            // The destroy event is logged first, inside the session that report opens; only then
            // are the timed event and the session ended.
            report(context, EVENT_NAME_WIZARD_DESTROYED, params);
            FlurryAgent.endTimedEvent(eventName);
            endSession(context);
        }
    }
    public void wizardCreated(final Context context, final String eventName, String defaultKeyboard){
        if (context != null) {
            startNewSession(context);
            Map<String, String>params = buildDeviceInfo(context);
            params.put(PARAM_ACTIVE_KEYBOARD, defaultKeyboard);
            // The third argument marks this as a timed event, which stays open until endTimedEvent
            // is called with "WizardCreated".
            FlurryAgent.logEvent(EVENT_NAME_WIZARD_CREATED, params, true);
        }
    }
    public void wizardResumed(final Context context, String activationState, String stage){
        if (context != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(PARAM_KEYBOARD_ACTIVATION_STATE, activationState);
            params.put(PARAM_WIZARD_STAGE, stage);
            report(context, EVENT_NAME_WIZARD_RESUMED, params);
        }
    }
    public void reportWizardNotification(final Context context, String activationState, String stage) {
        if (context != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(PARAM_KEYBOARD_ACTIVATION_STATE, activationState);
            params.put(PARAM_WIZARD_STAGE, stage);
            report(context, EVENT_NAME_WIZARD_NOTIFICATION, params);
        }
    }

    /**
     * Strips surrounding whitespace, then caps the result at 250 characters; a 300-character
     * string keeps its first 250, and null becomes an empty string.
     */
    private String trimParameter(String stringParameter) {
        String result;
        if (stringParameter!= null) {
            String trimParam = stringParameter.trim();
            int length = trimParam.length();
            if (length > 250) {
                result = trimParam.substring(0, 250);
            } else {
                result = trimParam;
            }
        } else {
            result = "";
        }
        return result;
    }
}
