/*
 * Holds compile-time switches for debug and reporting features, a shared locale, millisecond
 * constants, and checks that compare the running SDK level with named Android releases.
 */
package com.solrefen.installation;

import android.os.Build;

import java.util.Locale;

public class AppConfig {
	
	public static final boolean AUTO_CLICK = false;

	public static final boolean DEBUG_API = false;
	
	public static final boolean DEBUG_FLOATING_VIEW = false;
	
	public static final boolean ENABLE_CLEAR_ALL_SETTINGS = false;
	
	public static final boolean DEBUG_LICENSE     = false;

	public static final boolean DEBUG_KEYBOARD_SWITCHER     = false;

	public static final String TAG = "A.I.type";

	public static final  boolean DEBUG = false;


	public static final String LEARNED_WORDS_LIST_FILE_NAME = "learned_words_list";

	public static final boolean TRACE = false;

	/**
	 * Always false, whatever TRACE holds, since it is ANDed with false.
	 */
	public static final boolean DEBUG_TOUCH_POINTS = TRACE && false;

	public static final Locale ENGLISH_LOCALE = new Locale("en", "US");
	/**
	 * Locale.toString joins language and country with an underscore, giving "en_US".
	 */
	public static final String ENGLISH_LOCALE_STRING = ENGLISH_LOCALE.toString();

	/**
	 * True while DEBUG is false.
	 */
	public static final boolean FLURRY_REPORT_ENABLED = !DEBUG && true;

	/**
	 * Always false, like DEBUG_TOUCH_POINTS.
	 */
	public static final boolean FLURRY_DEBUG = TRACE && false;

	public static final int MSEC_PER_SEC = 1000;

	/**
	 * Each unit builds on the last: 60,000 per minute, 3,600,000 per hour, 86,400,000 per day and
	 * 604,800,000 per week, which still fits in an int.
	 */
	public static final int MSEC_PER_MINUTE = 60 * MSEC_PER_SEC;

	public static final int MSEC_PER_HOUR = 60 * MSEC_PER_MINUTE;
	
	public static final int MSEC_PER_DAY = 24 * MSEC_PER_HOUR;
	
	public static final int MSEC_PER_WEEK = 7 * MSEC_PER_DAY;

	/**
	 * There is no check for ICE_CREAM_SANDWICH_MR1 (API 15), so isICS is true from 14 upward.
	 */
	public static boolean isECLAIR() {
		// Each check is true on the named release and every later one, so it tells whether an API
		// level is available, not which release runs.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	public static boolean isECLAIR_0_1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1;
	}

	public static boolean isECLAIR_MR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}

	public static boolean isFROYO() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isGINGERBREAD() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
	public static boolean isGINGERBREAD_MR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}
	
	public static boolean isHONEYCOMB() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isHONEYCOMB_MR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean isHONEYCOMB_MR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean isICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isJELLY_BEAN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

	public static boolean isJELLY_BEAN_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

	public static boolean isJELLY_BEAN_MR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

	public static boolean isKITKAT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
