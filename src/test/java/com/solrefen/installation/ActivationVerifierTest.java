/*
 * Checks ActivationVerifier on device states that KeyboardDevice sets up. It covers which
 * activation state wins when several hold, which package a default input method id names, and how
 * a version code maps to full, partial or no support. Within one test, each call builds on the
 * device state the previous call left.
 */
package com.solrefen.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrefen.installation.ActivationVerifier.ActivationState;
import com.solrefen.installation.ActivationVerifier.FeatureSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivationVerifierTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void state_strongestMatchFirst() {
		// With nothing installed the state is NOT_FOUND. Yet making the keyboard the default, with
		// no install, already gives ENABLED_AND_SET_AS_DEFAULT, so the default check comes before
		// the install and enable checks.
		KeyboardDevice.setUp("none", 200);
		assertEquals(ActivationState.NOT_FOUND_ON_THE_DEVICE, ActivationVerifier.getActivationState(app));
		KeyboardDevice.makeDefault();
		assertEquals(ActivationState.ENABLED_AND_SET_AS_DEFAULT, ActivationVerifier.getActivationState(app));

		// setUp puts the default back to the other keyboard before installing, so the earlier
		// makeDefault no longer counts.
		KeyboardDevice.setUp("installed", 200);
		assertEquals(ActivationState.FOUND_ON_THE_DEVICE_BUT_NOT_ENABLED, ActivationVerifier.getActivationState(app));
		KeyboardDevice.enable();
		assertEquals(ActivationState.ENABLED_BUT_NOT_DEFAULT, ActivationVerifier.getActivationState(app));
		// a device with no default input method at all
		KeyboardDevice.setDefaultInputMethod(null);
		assertEquals(ActivationState.ENABLED_BUT_NOT_DEFAULT, ActivationVerifier.getActivationState(app));
		// Enabled but not default leaves activation incomplete; only the
		// ENABLED_AND_SET_AS_DEFAULT state below makes it true.
		assertFalse(ActivationVerifier.activationComplete(app));
		KeyboardDevice.makeDefault();
		assertEquals(ActivationState.ENABLED_AND_SET_AS_DEFAULT, ActivationVerifier.getActivationState(app));
		assertTrue(ActivationVerifier.activationComplete(app));
	}

	@Test
	public void defaultInputMethodId_givesThePackageBeforeTheSlash() {
		// The part before the slash is returned when it is KEYBOARD. An id with no slash, the
		// package a, and com.example.otherkeyboard all give null.
		assertEquals(KeyboardDevice.KEYBOARD, activePackage(KeyboardDevice.KEYBOARD + "/.KeyboardService"));
		assertNull(activePackage(KeyboardDevice.KEYBOARD));
		assertNull(activePackage("a/com.evririo.KeyboardService"));
		assertNull(activePackage(KeyboardDevice.OTHER_KEYBOARD_ID));
		// an evririo package that is not a known keyboard is not the default
		assertEquals("com.evririo.other", activePackage("com.evririo.other/.KeyboardService"));
		// Nothing is installed in this test, so the state stays NOT_FOUND whatever the default id
		// names.
		assertEquals(ActivationState.NOT_FOUND_ON_THE_DEVICE, ActivationVerifier.getActivationState(app));
	}

	@Test
	public void support_phoneAndTabletThresholds() {
		// Phone: 99 gives NONE and 100 gives PARTIAL, so partial starts at 100, and full lies
		// above 100 and at most 200. The tablet package has its own pair: partial starts at 50,
		// and full lies above 50 and at most 150.
		assertEquals(FeatureSupport.FULL, support(KeyboardDevice.KEYBOARD, 200));
		assertEquals(FeatureSupport.PARTIAL, support(KeyboardDevice.KEYBOARD, 100));
		assertEquals(FeatureSupport.NONE, support(KeyboardDevice.KEYBOARD, 99));
		assertEquals(FeatureSupport.FULL, support("com.evririo.keyboard.tablet", 150));
		assertEquals(FeatureSupport.PARTIAL, support("com.evririo.keyboard.tablet", 50));
		assertEquals(FeatureSupport.NONE, support("com.evririo.keyboard.tablet", 49));
		// only the package that is the default input method counts
		KeyboardDevice.setDefaultInputMethod(KeyboardDevice.OTHER_KEYBOARD_ID);
		assertEquals(FeatureSupport.NONE, check());
	}

	private String activePackage(String defaultInputMethodId) {
		KeyboardDevice.setDefaultInputMethod(defaultInputMethodId);
		return ActivationVerifier.getActiveAItypePackage(app);
	}

	/**
	 * Replaces the uid's package list with this one package and makes it the default input method,
	 * so the check reads this package's version.
	 */
	private FeatureSupport support(String keyboard, int versionCode) {
		KeyboardDevice.install(keyboard, versionCode);
		KeyboardDevice.setDefaultInputMethod(keyboard + "/.KeyboardService");
		return check();
	}

	private FeatureSupport check() {
		return ActivationVerifier.checkIfSupportsPackage(app, R.integer.phone_partial_version_support,
				R.integer.phone_full_version_support, R.integer.tablet_partial_version_support,
				R.integer.tablet_full_version_support);
	}
}
