/*
 * Reports how far the keyboard setup has progressed by checking one fixed set of package names
 * against three system sources: the default input method in secure settings, the input methods
 * InputMethodManager lists as enabled, and the packages that share this app's user id.
 * getActivationState tries these from strongest to weakest and returns the first that matches, and
 * activationComplete turns that into a yes or no. checkIfSupportsPackage grades feature support
 * for the active keyboard. It uses the default input method, this app's uid packages and version
 * thresholds read from integer resources.
 */
package com.solrefen.installation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ActivationVerifier {
	public static final String	START_KEYBOARD_PACKAGE_NAME	= "com.evririo.startkeyboard";
	public static final String	PAID_PHONE_ADMEA_VERSION_PACKAGE_NAME	= "com.solrefen.android.admea";
	public static final String	PAID_PHONE_BUNDLEBEAN_VERSION_PACKAGE_NAME	= "com.solrefen.android.bb";
	public static final String	PAID_PHONE_VERSION_PACKAGE_NAME	= "com.solrefen.android.p";
	private static final String	FREE_PHONE_AMAZON_VERSION_PACKAGE_NAME	= "com.solrefen.android.amazon.p";
	public static final String	PAID_PHONE_AVNQ_VERSION_PACKAGE_NAME	= "com.solrefen.android.avanquest";
	public static final String	PAID_PHONE_MOBIRO_VERSION_PACKAGE_NAME	= "com.solrefen.android.mobiro";
	public static final String	FREE_PHONE_VERSION_PACKAGE_NAME = "com.solrefen.android";
	public static final String	PAID_TABLET_VERSION_PACKAGE_NAME = "com.solrefen.android.tablet.p";
	public static final String	FREE_TABLET_VERSION_PACKAGE_NAME = "com.solrefen.android.tablet";
	private static final String	AITYPE = "aitype";
	/**
	 * Known keyboard package names.
	 */
	private static final HashSet<String> aitypeKeyboardPackageNames = new HashSet<String>()
	{
		{
			// Membership in this set is the test used by the default, enabled and installed
			// checks, so a package name missing here is never counted by any of them.
			add(FREE_PHONE_VERSION_PACKAGE_NAME);
			add(PAID_PHONE_VERSION_PACKAGE_NAME);
			add(FREE_PHONE_AMAZON_VERSION_PACKAGE_NAME);
			add(FREE_TABLET_VERSION_PACKAGE_NAME);
			add(PAID_TABLET_VERSION_PACKAGE_NAME);
			add(PAID_PHONE_AVNQ_VERSION_PACKAGE_NAME);
			add(PAID_PHONE_ADMEA_VERSION_PACKAGE_NAME);
			add(PAID_PHONE_BUNDLEBEAN_VERSION_PACKAGE_NAME);
			add(START_KEYBOARD_PACKAGE_NAME);
		}
	};

	/**
	 * The strongest state is tested first, and each later branch runs only when every earlier test
	 * failed, so a keyboard that is both default and enabled reports the default state.
	 */
	public static ActivationState getActivationState(Context context) {
		if (aitypeIsDefault(context)) {
			return ActivationState.ENABLED_AND_SET_AS_DEFAULT;
		} else if (checkIfEnabled(context)) {
			return ActivationState.ENABLED_BUT_NOT_DEFAULT;
		} else if (isAItypeKeyboardInstalled(context)) {
			return ActivationState.FOUND_ON_THE_DEVICE_BUT_NOT_ENABLED;
		} else {
			return ActivationState.NOT_FOUND_ON_THE_DEVICE;
		}
	}

	public static String getActiveAItypePackage(Context context) {
		String activeKeyboardName = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		// Only a default IME id containing "evririo" yields a package; for any other id this
		// returns null, as it does when no default is set. The id has the form "package/service",
		// and the package is the text before the first "/".
		if (activeKeyboardName != null && activeKeyboardName.contains("evririo")) {

			// The slash must sit past index 1. With no slash (-1), or a package shorter than two
			// characters, the method falls through to null. For example,
			// "com.evririo.startkeyboard/.Svc" is cut at the slash to "com.evririo.startkeyboard".
			int sep = activeKeyboardName.indexOf("/");
			if (sep > 1)
				return activeKeyboardName.substring(0, sep);
		}
		return null;
	}

	private static boolean aitypeIsDefault(Context context) {
		// A null or empty package counts as not default. Otherwise the package must also be in the
		// known set, so an id containing "evririo" but naming an unknown package still gives
		// false.
		String activeKeyboard = getActiveAItypePackage(context);
		return !TextUtils.isEmpty(activeKeyboard) ? aitypeKeyboardPackageNames
				.contains(activeKeyboard) : false;
	}

	private static boolean checkIfEnabled(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// One enabled input method from a known package is enough; the scan stops at the first
		// match.
		List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
		for (InputMethodInfo imi : imis) {
			if (aitypeKeyboardPackageNames.contains(imi.getPackageName()))
				return true;
		}

		return false;
	}

	/**
	 * Runs the whole state chain and is true only for ENABLED_AND_SET_AS_DEFAULT, so an enabled
	 * keyboard that is not the default counts as incomplete.
	 */
	public static boolean activationComplete(Context context) {
		return getActivationState(context) == ActivationState.ENABLED_AND_SET_AS_DEFAULT;
	}

	public enum ActivationState {
		ENABLED_BUT_NOT_DEFAULT, ENABLED_AND_SET_AS_DEFAULT,

		FOUND_ON_THE_DEVICE_BUT_NOT_ENABLED, NOT_FOUND_ON_THE_DEVICE
	};

	public static String getDefaultKeyboardName(Context context) {
		// Returns the raw "package/service" id, or null when none is stored, without the filtering
		// getActiveAItypePackage applies.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
	}

	/**
	 * Same enabled-list test as checkIfEnabled, exposed publicly.
	 */
	public static boolean isThisImeEnabled(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
		for (InputMethodInfo imi : imis) {
			if (aitypeKeyboardPackageNames.contains(imi.getPackageName())) {
				return true;
			}

		}
		return false;
	}

	@SuppressLint("DefaultLocale")
	private static boolean isAItypeKeyboardInstalled(Context context) {
		boolean found = false;
		// Only packages sharing this app's uid are examined, not every installed package.
		String[] ourPacks = context.getPackageManager().getPackagesForUid(
				context.getApplicationInfo().uid);
		List<PackageInfo> packs = new ArrayList<PackageInfo>(ourPacks.length);
		for (String pn : ourPacks) {
			// A name that cannot be resolved is logged and skipped, so packs can be shorter than
			// ourPacks.
			try {
				packs.add(context.getPackageManager().getPackageInfo(pn, 0));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (p != null && !TextUtils.isEmpty(p.packageName)
					&& aitypeKeyboardPackageNames.contains(p.packageName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public  enum FeatureSupport {
		FULL, PARTIAL, NONE;
	}

	/**
	 * @param context
	 * @param phone_partial_version_support a resource int id for the min version code of a phone application with partial support
	 * @param phone_full_version_support a resource int id for the min version code of a phone application with full support
	 * @param tablet_partial_version_support a resource int id for the min version code of a tablet application with partial support
	 * @param tablet_full_version_support a resource int id for the min version code of a tablet application with full support
	 */
	public static FeatureSupport checkIfSupportsPackage(
			Context context, int phone_partial_version_support, int phone_full_version_support,
			int tablet_partial_version_support, int tablet_full_version_support) {
		// A null active package matches no name below, so the method then ends with NONE.
		String activeIME = ActivationVerifier.getActiveAItypePackage(context);
		String[] ourPacks = context.getPackageManager().getPackagesForUid(
				context.getApplicationInfo().uid);
		List<PackageInfo> packs = new ArrayList<PackageInfo>(ourPacks.length);
		for (String pn : ourPacks) {
			// Unresolvable names are logged and skipped, as in the installed check.
			try {
				packs.add(context.getPackageManager().getPackageInfo(pn, 0));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// Only the uid package that is the current default input method is graded. A name
			// containing "tablet" selects the tablet thresholds, and any other name selects the
			// phone ones.
			if (p.packageName.equals(activeIME)) {
				if (p.packageName.contains("tablet")) {
					// Full is tested before partial, with thresholds read from resources on each
					// call. With full 150 and partial 100, versionCode 120 gives PARTIAL and 150
					// gives FULL. A versionCode of 90 falls through, and the method ends with
					// NONE.
					if (p.versionCode >= context.getResources().getInteger(tablet_full_version_support))
						return FeatureSupport.FULL;
					else if (p.versionCode >= context.getResources()
							.getInteger(tablet_partial_version_support))
						return FeatureSupport.PARTIAL;
				} else {
					if (p.versionCode >= context.getResources().getInteger(phone_full_version_support))
						return FeatureSupport.FULL;
					else if (p.versionCode >= context.getResources()
							.getInteger(phone_partial_version_support))
						return FeatureSupport.PARTIAL;
				}
			}
		}
		return FeatureSupport.NONE;
	}
}
