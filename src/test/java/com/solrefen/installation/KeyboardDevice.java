package com.solrefen.installation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Puts the keyboard on Robolectric's stand-in device in one of the states the wizard tells apart. */
final class KeyboardDevice {

	static final String KEYBOARD = ActivationVerifier.START_KEYBOARD_PACKAGE_NAME;
	static final String OTHER_KEYBOARD_ID = "com.example.otherkeyboard/.OtherKeyboardService";

	private KeyboardDevice() {
	}

	/** state: none, installed, enabled or default; each includes the ones before it. */
	static void setUp(String state, int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		// A device's package manager knows each app's icon; Robolectric's only those it is given.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				app.getResources().getDrawable(app.getApplicationInfo().icon, null));
		// Another keyboard is made the default first, so no state below "default" counts as the
		// default.
		setDefaultInputMethod(OTHER_KEYBOARD_ID);
		// Each case falls through, so a state also applies the steps of every state before it; an
		// unknown state throws.
		switch (state) {
		case "default":
			makeDefault();
			// fall through
		case "enabled":
			enable();
			// fall through
		case "installed":
			install(KEYBOARD, versionCode);
			// fall through
		case "none":
			break;
		default:
			throw new IllegalArgumentException("keyboard state is none, installed, enabled or default: " + state);
		}
	}

	/** Launches the wizard as the launcher does, on a device set up as setUp says. */
	static ActivityController<MainWindow> launch(String state, int versionCode) {
		setUp(state, versionCode);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainWindow.class, launcher).setup();
	}

	/** Installs a keyboard sharing the app's uid, as ActivationVerifier looks for it. */
	static void install(String packageName, int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo keyboard = new PackageInfo();
		keyboard.packageName = packageName;
		keyboard.versionCode = versionCode;
		keyboard.applicationInfo = new ApplicationInfo();
		keyboard.applicationInfo.packageName = packageName;
		keyboard.applicationInfo.uid = app.getApplicationInfo().uid;
		shadowOf(app.getPackageManager()).installPackage(keyboard);
		// This replaces the uid's package list, so it holds the app and only the keyboard
		// installed last.
		shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName(), packageName);
	}

	static void enable() {
		InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The enabled list then holds this keyboard alone.
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
				new InputMethodInfo(KEYBOARD, KEYBOARD + ".KeyboardService", "Keyboard", null)));
	}

	static void makeDefault() {
		// The same "package/.service" form whose package the verifier takes from before the slash.
		setDefaultInputMethod(KEYBOARD + "/.KeyboardService");
	}

	/**
	 * A null id is passed on and stands for a device with no default input method.
	 */
	static void setDefaultInputMethod(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD, id);
	}
}
