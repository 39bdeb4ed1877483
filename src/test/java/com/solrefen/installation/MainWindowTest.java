/*
 * Launches the wizard through KeyboardDevice in each keyboard state. It checks the text shown, the
 * intents started, the polling for the keyboard to be enabled, the reminder after leaving
 * unfinished, and the lines the FlurryAgent stub logs. Time moves only through idle, and lifecycle
 * and focus calls go through the controller from the latest launch.
 */
package com.solrefen.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The wizard's jobs, as Robolectric launches it on a device that KeyboardDevice sets up. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

	/** phone_full_version_support, phone_partial_version_support */
	private static final int FULL = 200;
	/**
	 * Above the phone partial threshold but below full, so after step 2 the wizard shows the
	 * update screen for it.
	 */
	private static final int PARTIAL = 150;
	/**
	 * Below the phone partial threshold, so even as the default the keyboard gets the update
	 * screen.
	 */
	private static final int UNSUPPORTED = 50;
	private static final String APP = "Portuguese Language Pack";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by launch. A second launch in the same test replaces it, so later lifecycle calls reach
	 * the newer wizard.
	 */
	private ActivityController<MainWindow> controller;

	private MainWindow launch(String state, int version) {
		controller = KeyboardDevice.launch(state, version);
		return controller.get();
	}

	@Test
	public void notInstalled_downloadOpensTheLinkThenToastsTheStore() {
		MainWindow wizard = launch("none", FULL);
		assertEquals("The keyboard is not installed", text(wizard, R.id.generic_layout_header));
		assertTrue(text(wizard, R.id.wizard_needs_update_text).startsWith(APP));
		assertEquals("Download now", text(wizard, R.id.wizard_needs_update_button));

		click(wizard, R.id.wizard_needs_update_button);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://links.example/keyboard-download", link.getDataString());

		// From here startActivity throws when nothing resolves the intent, so the next clicks take
		// the failure path and show a toast. Once the installer package is recorded below, the
		// toast names the other store.
		shadowOf(app).checkActivities(true);
		click(wizard, R.id.wizard_needs_update_button);
		assertEquals(app.getString(R.string.google_play_is_not_available), ShadowToast.getTextOfLatestToast());
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		click(wizard, R.id.wizard_needs_update_button);
		assertEquals(app.getString(R.string.amazon_appstore_is_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installed_enablePollsUntilEnabledThenStep2() {
		MainWindow wizard = launch("installed", FULL);
		assertEquals("The keyboard is not enabled", text(wizard, R.id.generic_layout_header));
		// From the intro, this button moves the animator to child 1, the enable step.
		click(wizard, R.id.wizard_needs_update_button);
		assertEquals(1, animator(wizard).getDisplayedChild());
		assertTrue(wizard.findViewById(R.id.wizard_btn_enable_aitype_button).isEnabled());
		assertEquals(View.GONE, wizard.findViewById(R.id.wizard_step_1_txt_3).getVisibility());
		assertEquals(View.GONE, wizard.findViewById(R.id.wizard_step_1_img_3).getVisibility());

		click(wizard, R.id.wizard_btn_enable_aitype_button);
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// A second of polling while the keyboard is not enabled starts nothing. Within 200 ms of
		// enabling, the wizard starts itself again.
		idle(1000);
		assertNull(shadowOf(app).getNextStartedActivity());
		KeyboardDevice.enable();
		idle(200);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainWindow.class.getName(), back.getComponent().getClassName());
		// Together these flags bring the existing wizard to the front rather than stacking a new
		// one.
		int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(reuse, back.getFlags() & reuse);
		// Focus is handed back as on return from settings, and the move to step 2 is checked after
		// a further second.
		controller.windowFocusChanged(true);
		idle(1000);
		assertEquals(2, animator(wizard).getDisplayedChild());
	}

	@Test
	@Config(shadows = PickerShadow.class)
	public void enabled_step2OpensThePickerOrTheErrorDialog() {
		// Static fields outlive a test, so they are set before the launch.
		PickerShadow.shown = 0;
		PickerShadow.fail = false;
		MainWindow wizard = launch("enabled", FULL);
		assertEquals("The keyboard is not the default", text(wizard, R.id.generic_layout_header));
		click(wizard, R.id.wizard_needs_update_button);
		assertEquals(2, animator(wizard).getDisplayedChild());
		assertTrue(wizard.findViewById(R.id.wizard_btn_select_default_button).isEnabled());

		click(wizard, R.id.wizard_btn_select_default_button);
		assertEquals(1, PickerShadow.shown);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PickerShadow.fail = true;
		// When showInputMethodPicker throws, the wizard shows a dialog with an OK button instead
		// of failing.
		click(wizard, R.id.wizard_btn_select_default_button);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("OK", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dismissal that the button click posts before isShowing is checked.
		idle(0);
		assertFalse(error.isShowing());
	}

	@Test
	public void defaultAfterStep2_showsTheFinishedPageOrTheUpdateScreen() {
		MainWindow wizard = launch("enabled", FULL);
		click(wizard, R.id.wizard_needs_update_button);
		KeyboardDevice.makeDefault();
		// The same focus-then-idle sequence as the enable step. With FULL the keyboard is
		// supported, so the animator reaches child 3, the finished page.
		controller.windowFocusChanged(true);
		idle(1000);
		assertEquals(3, animator(wizard).getDisplayedChild());
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.wizard_header_image_3).getVisibility());

		// A fresh launch at version 150 follows the same path but ends on the update screen
		// instead of child 3.
		wizard = launch("enabled", PARTIAL);
		click(wizard, R.id.wizard_needs_update_button);
		KeyboardDevice.makeDefault();
		controller.windowFocusChanged(true);
		idle(1000);
		assertEquals("The keyboard needs an update", text(wizard, R.id.generic_layout_header));
	}

	@Test
	public void default_showsTheActiveScreenOrTheUpdateScreen() throws Exception {
		MainWindow wizard = launch("default", FULL);
		assertEquals(APP + " is active", text(wizard, R.id.active_text_1));
		// The same Drawable object as the package manager's icon for this app, which
		// KeyboardDevice.setUp registers.
		assertSame(app.getPackageManager().getApplicationIcon(app.getPackageName()),
				((ImageView) wizard.findViewById(R.id.active_image)).getDrawable());
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.open__theme_gallery).getVisibility());
		// Exactly one view in the window has the text Done.
		assertEquals(1, viewsWithText(wizard, "Done").size());

		wizard = launch("default", UNSUPPORTED);
		assertEquals("The keyboard needs an update", text(wizard, R.id.generic_layout_header));
		assertEquals("Update now", text(wizard, R.id.wizard_needs_update_button));
		click(wizard, R.id.wizard_needs_update_button);
		// The update button opens the same download link as the not-installed screen.
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://links.example/keyboard-download", link.getDataString());
	}

	@Test
	public void languageSelection_opensTheKeyboardsLanguagesTabAndCloses() {
		MainWindow wizard = launch("default", FULL);
		assertEquals("Open language selection", text(wizard, R.id.open__theme_gallery));
		click(wizard, R.id.open__theme_gallery);
		Intent settings = shadowOf(app).getNextStartedActivity();
		// The keyboard package's settings screen, opened on its Languages tab with a Portuguese
		// filter. The wizard is finishing once it starts it.
		assertEquals(new ComponentName(KeyboardDevice.KEYBOARD, "com.solrefen.android.settings.ui.SettingsMain"),
				settings.getComponent());
		assertEquals("Languages", settings.getStringExtra("select_tab"));
		assertEquals("Portuguese", settings.getStringExtra("language_filter"));
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void done_cancelsTheRemindersAndCloses() {
		MainWindow wizard = launch("default", FULL);
		// A notification posted under id 0 is gone after Done, and the wizard is finishing.
		notificationManager().notify(0, new Notification());
		viewsWithText(wizard, "Done").get(0).performClick();
		assertTrue(notifications().isEmpty());
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void reminder_tenSecondsAfterLeavingUnfinished_cancelledOnReturn() {
		launch("installed", FULL);
		// Leaving the wizard unfinished schedules a reminder ten seconds later. None exists at 9.9
		// s and one exists by 10.1 s, for the not-enabled state, and it opens MainWindow when
		// tapped.
		controller.pause();
		idle(9900);
		assertTrue(notifications().isEmpty());
		idle(200);
		assertEquals(1, notifications().size());
		Notification reminder = notifications().get(0);
		assertEquals(app.getString(R.string.wizard_notification_not_enabled_title),
				reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.wizard_notification_not_enabled_text),
				reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainWindow.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		// Resuming removes a shown reminder. Pausing again and then resuming after 5 s drops the
		// pending one, since 10 more seconds pass with none.
		controller.resume();
		assertTrue(notifications().isEmpty());
		controller.pause();
		idle(5000);
		controller.resume();
		idle(10000);
		assertTrue(notifications().isEmpty());

		KeyboardDevice.enable();
		// There is no idling here, so the not-default reminder, due now that the keyboard is
		// enabled, is posted during the pause, stop or destroy calls themselves.
		controller.pause().stop().destroy();
		assertEquals(app.getString(R.string.wizard_notification_not_default_title),
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void reminder_noneOnceFinished_andThePollingStops() {
		MainWindow wizard = launch("installed", FULL);
		click(wizard, R.id.wizard_needs_update_button);
		click(wizard, R.id.wizard_btn_enable_aitype_button);
		// Takes the settings intent, so the later null check sees only what a poll would start.
		shadowOf(app).getNextStartedActivity();
		KeyboardDevice.enable();
		KeyboardDevice.makeDefault();
		controller.pause();
		// With the keyboard enabled and default, 11 s after pausing bring neither a relaunch from
		// polling nor a reminder.
		idle(11000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void analytics_createdStoppedNotificationShownDestroyed() {
		launch("installed", FULL);
		String created = lastEvent("WizardCreated");
		// The created event names the current default input method id, here the other keyboard's,
		// and is logged as timed.
		assertTrue(created, created.contains("ActiveKeyboard=" + KeyboardDevice.OTHER_KEYBOARD_ID));
		assertTrue(created, created.contains("PackageName=" + app.getPackageName()));
		assertTrue(created, created.endsWith(" timed"));

		// Stopping ends the timed event and the session. The reminder's own event then reports the
		// activation state at that time.
		controller.pause().stop();
		assertTrue(analytics().contains("end timed event: MainWindow"));
		assertTrue(analytics().contains("session end: " + app.getPackageName()));
		idle(10000);
		assertTrue(lastEvent("Wizard Notification Shown").contains("ActivationState=FOUND_ON_THE_DEVICE_BUT_NOT_ENABLED"));
		controller.destroy();
		// The stage is INTRO because this test never leaves the intro page.
		assertTrue(lastEvent("WizardDestroyed").contains("WizardStage=INTRO"));
	}

	@Test
	public void introShownFlag_survivesRecreation() {
		MainWindow wizard = launch("installed", FULL);
		click(wizard, R.id.wizard_needs_update_button);
		Configuration rotated = new Configuration(app.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A rotation recreates the activity, and the new instance opens at child 1 rather than the
		// intro.
		controller.configurationChange(rotated);
		assertNotSame(wizard, controller.get());
		assertEquals(1, animator(controller.get()).getDisplayedChild());
	}

	/** The input-method picker, which a test can make fail. */
	@Implements(InputMethodManager.class)
	public static class PickerShadow extends ShadowInputMethodManager {
		static int shown;
		static boolean fail;

		@Implementation
		protected void showInputMethodPicker() {
			if (fail) {
				throw new IllegalStateException("no input-method picker");
			}
			shown++;
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static ViewAnimator animator(Activity activity) {
		return (ViewAnimator) activity.findViewById(R.id.wizard_view_animator);
	}

	private static ArrayList<View> viewsWithText(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// Searches the whole window for views whose text contains the string, ignoring case.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views;
	}

	private static void idle(long millis) {
		// Moves the main looper's clock forward, running each task that falls due on the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> notifications() {
		return shadowOf(notificationManager()).getAllNotifications();
	}

	private static List<String> analytics() {
		List<String> messages = new ArrayList<String>();
		// Each message the FlurryAgent stub logged under its tag, oldest first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static String lastEvent(String name) {
		List<String> messages = analytics();
		// Searches newest first, so the latest matching event wins. The space after the name keeps
		// a longer event name starting with this one from matching.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).startsWith("event: " + name + " ")) {
				return messages.get(i);
			}
		}
		fail("no " + name + " event in " + messages);
		return null;
	}
}
