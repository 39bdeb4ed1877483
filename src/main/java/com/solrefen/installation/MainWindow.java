/*
 * Runs a setup wizard that walks the user through enabling this keyboard input method and making
 * it the default. It reads the current state from ActivationVerifier on resume, on focus gain and
 * when the intro is dismissed, then swaps layouts or ViewAnimator children to match. onResume
 * chooses one of three screens: not installed, fully active, or the step wizard, which
 * setupWizardContent builds once and onStageChanged refreshes. A nested handler shared with the
 * activity polls every 200 ms after the system input settings open and brings the wizard forward
 * once the method is enabled; it also delivers a reminder notification that onPause delays by ten
 * seconds. Download and update buttons try one view intent, then a second, then show a toast
 * naming the store inferred from the installer.
 */
package com.solrefen.installation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.Locale;

public class MainWindow extends Activity {

	public static final String KEYBOARD_ACTIVATION_STATE = "Active";
	public static final String LANGUAGES = "Languages";
	/**
	 * SELECT_TAB and LANGUAGES form the key/value pair that openThemeGallery puts on the settings
	 * intent for language packages.
	 */
	public static final String SELECT_TAB = "select_tab";
	/**
	 * Extra key whose value is the display language derived from the last segment of this package
	 * name.
	 */
	private static final String LANGUAGE_FILTER = "language_filter";
	/**
	 * What-code for the delayed reminder, sent through the same handler as the IME polling; it
	 * differs from the polling code 0, so removeMessages on one leaves queued messages of the
	 * other in place.
	 */
	private static final int MSG_NOTIFICATION = 10;

	/**
	 * Handler that reaches the activity only through getOuterInstance; when that yields null it
	 * drops all queued polls instead of acting on a missing activity.
	 */
	static final class SettingsPollingHandler extends StaticInnerHandlerWrapper<MainWindow> {

		/**
		 * Milliseconds between checks; because each check re-arms itself, one check runs per
		 * interval until the method is enabled or polling is cancelled.
		 */
		private static final long IME_SETTINGS_POLLING_INTERVAL = 200;
		private static final int MSG_POLLING_IME_SETTINGS = 0;

		public SettingsPollingHandler(MainWindow outerInstance) {
			super(outerInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			MainWindow outerInstance = getOuterInstance();
			if (outerInstance == null) {
				this.cancelPollingImeSettings();
				return;
			}
			switch (msg.what) {
			case MSG_POLLING_IME_SETTINGS:
				// Once the input method is enabled, MainWindow is restarted with CLEAR_TOP and
				// SINGLE_TOP, so the existing wizard instance is brought forward rather than a
				// second copy being stacked over the system settings.
				if (ActivationVerifier.isThisImeEnabled(outerInstance)) {
					Intent intent = new Intent();
					intent.setClass(outerInstance, MainWindow.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					outerInstance.startActivity(intent);
					// Polling stops right after relaunching; otherwise the wizard would be
					// relaunched every 200 ms.
					this.cancelPollingImeSettings();
				} else {
					// Not enabled yet, so schedule the next check; the loop only ends when the IME
					// is enabled or the activity is destroyed or gone.
					this.startPollingImeSettings();
				}
				break;
			case MSG_NOTIFICATION:
				// Reminder queued by onPause; it runs only if the activity has not resumed within
				// the delay.
				outerInstance.showWizardNotification(outerInstance);
				break;
			}
		}

		/**
		 * Each call queues one check, and handleMessage re-arms it, so calling this twice starts
		 * two parallel chains; cancelPollingImeSettings removes both.
		 */
		public void startPollingImeSettings() {
			this.sendMessageDelayed(this.obtainMessage(MSG_POLLING_IME_SETTINGS), IME_SETTINGS_POLLING_INTERVAL);
		}

		/**
		 * Removing every queued poll ends all chains at once, because a chain only continues from
		 * inside handleMessage.
		 */
		public void cancelPollingImeSettings() {
			this.removeMessages(MSG_POLLING_IME_SETTINGS);
		}

	}

	/**
	 * Label of the last wizard screen shown ("INTRO", "NOT_ENABLED", "ENABLED_BUT_NOT_DEFAULT" or
	 * "FINISHED"); it stays null until onStageChanged or showIsActive sets it, and is reported on
	 * destroy and with each reminder.
	 */
	private String mCurrentStage;
	private static final String TAG = MainWindow.class.getSimpleName();

	private Button mButtonActivate;
	private Button mButtonSetDefault;
	/**
	 * Set only after the wizard layout is inflated and its view fields are bound; it keeps
	 * setupWizardContent from inflating twice and gates the refresh on focus gain.
	 */
	private boolean mIsWizardSet;

	private static final String SHOWN_INTRO = "shown_intro";

	/**
	 * False until the intro OK button is tapped; it is saved in onSaveInstanceState and restored
	 * in onCreate, so the intro is not repeated after recreation.
	 */
	private boolean mHasShownIntro;

	/**
	 * Single handler shared by IME polling, the reminder message and the delayed refresh posted
	 * from onWindowFocusChanged.
	 */
	private final SettingsPollingHandler mHandler = new SettingsPollingHandler(this);
	/**
	 * The three step images and the animator are null until setupWizardContent binds them, so
	 * onStageChanged must call that method first.
	 */
	private View mStep2ProgressImage;
	private View mStep3ProgressImage;
	private ViewAnimator mMainViewAnimator;
	private View mStep1ProgressImage;

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the wizard's creation together with the name of the current default keyboard
		// each time the activity becomes visible.
		FlurryReporter.getInstance(this).wizardCreated(this, MainWindow.class.getName(), ActivationVerifier.getDefaultKeyboardName(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryReporter.getInstance(this).activityStopped(this, MainWindow.class.getSimpleName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it takes effect on the window created
		// there; no layout is set here, because onResume picks it.
		setTheme(R.style.Theme_Aitype);

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(SHOWN_INTRO)) {
			mHasShownIntro = savedInstanceState.getBoolean(SHOWN_INTRO);
		}
	}

	/**
	 * Shows the theme gallery / language selection button for theme and
	 * language packages, hides it otherwise
	 */
	private void handleGalleryButton() {
		final Button themeGallery = (Button) findViewById(R.id.open__theme_gallery);
		if (!isThemePackage() && !isLanguagePackage()) {
			themeGallery.setVisibility(View.GONE);
		} else {
			themeGallery.setVisibility(View.VISIBLE);
			// button text
			if (isThemePackage()) {
				themeGallery.setText(R.string.open_theme_gallery);
			} else if (isLanguagePackage()) {
				themeGallery.setText(R.string.open_language_selection);
			}
		}
	}

	/** @see com.solrefen.android.gallery.ThemeGalleryActivity */
	public void openThemeGallery(View v) {
		// If no active package is found, nothing happens and the activity stays open.
		if (ActivationVerifier.getActiveAItypePackage(this) != null) {
			String aiTypePackage = ActivationVerifier.getActiveAItypePackage(this);
			// open the theme gallery activity
			if (isThemePackage()) {
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// unflattenFromString splits "package/class" into a component, so the activity
					// class is resolved inside the other package.
					intent.setComponent(ComponentName.unflattenFromString(aiTypePackage
							+ "/com.solrefen.android.gallery.ThemeGalleryActivity"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "couldn't open theme gallery", e);
				}
			} else if (isLanguagePackage()) {
				// show language tab
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setComponent(ComponentName.unflattenFromString(aiTypePackage
							+ "/com.solrefen.android.settings.ui.SettingsMain"));
					intent.putExtra(SELECT_TAB, LANGUAGES);
					String appName = getPackageName();
					// The text after the last dot is used as a language code: for a package
					// "a.b.lang.fr", country is "fr" and new Locale("fr").getDisplayLanguage()
					// gives the language name in the device's locale. With no dot, lastIndexOf
					// returns -1 and the whole name is used.
					String country = appName.substring(appName.lastIndexOf(".") + 1, appName.length());
					intent.putExtra(LANGUAGE_FILTER, new Locale(country).getDisplayLanguage());
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "couldn't open language selection", e);
				}
			}
			// finish runs in both branches even when startActivity failed, since the exception is
			// only logged.
			finish();
		}
	}

	private boolean isLanguagePackage() {
		return getPackageName().contains(".lang.");
	}

	private boolean isThemePackage() {
		return getPackageName().contains("theme");
	}

	/**
	 * Rebuilds the wizard from the current activation state; onResume, the intro OK button and the
	 * delayed focus refresh call it. Both buttons are disabled first, so only the current step's
	 * button ends up enabled.
	 */
	protected void onStageChanged() {
		setupWizardContent();
		mButtonActivate.setEnabled(false);
		mButtonSetDefault.setEnabled(false);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainViewAnimator.getLayoutParams();
		// reset the position of the view animator
		removeRule(params, RelativeLayout.BELOW);
		// The animator is anchored below the step 1 image by default; only the intro branch
		// re-anchors it below the logo.
		params.addRule(RelativeLayout.BELOW, mStep1ProgressImage.getId());
		ActivationVerifier.ActivationState installationState = ActivationVerifier.getActivationState(this);
		// The intro is shown before any step until dismissed, whatever the state; only the two
		// incomplete states set its texts, and any other state keeps the layout's own text.
		if (mHasShownIntro == false) {
			TextView generic_layout_text = (TextView) findViewById(R.id.textView1);
			TextView generic_layout_needs_text = (TextView) findViewById(R.id.wizard_needs_update_text);
			TextView generic_layout_needs_text_solution = (TextView) findViewById(R.id.textView3);
			TextView generic_layout_header = (TextView) findViewById(R.id.generic_layout_header);
			findViewById(R.id.generic_layout_logo_image).setVisibility(View.GONE);
			removeRule(params, RelativeLayout.BELOW);
			params.addRule(RelativeLayout.BELOW, R.id.wizard_logo_image);
			Button wizard_needs_upgrade_button = (Button) findViewById(R.id.wizard_needs_update_button);
			wizard_needs_upgrade_button.setText(getResources().getString(R.string.button_ok));
			// Tapping OK marks the intro as shown and re-enters this method, which then takes one
			// of the step branches.
			wizard_needs_upgrade_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHasShownIntro = true;
					onStageChanged();
				}
			});
			if (installationState == ActivationVerifier.ActivationState.FOUND_ON_THE_DEVICE_BUT_NOT_ENABLED) {
				generic_layout_text.setText(getString(R.string.aitype_package_installed_text, getApplicationLabel(this)));
				generic_layout_needs_text.setText(getString(R.string.wizard_enable_aitype_intro, getApplicationLabel(this)));
				generic_layout_needs_text_solution.setText(getString(R.string.wizard_enable_aitype_details, getApplicationLabel(this)));
				generic_layout_header.setText(getString(R.string.keyboard_not_enabled));
			} else if (installationState == ActivationVerifier.ActivationState.ENABLED_BUT_NOT_DEFAULT) {
				generic_layout_text.setText(getString(R.string.aitype_package_installed_text, getApplicationLabel(this)));
				generic_layout_needs_text.setText(getString(R.string.set_as_default_keyboard_needed, getApplicationLabel(this)));
				generic_layout_needs_text_solution.setText(getString(R.string.set_as_default_keyboard_click_on_button));
				generic_layout_header.setText(getString(R.string.keyboard_not_default));
			}
			// GONE hides the progress images without keeping their space during the intro, while
			// the step branches use INVISIBLE so the header keeps its size.
			mStep1ProgressImage.setVisibility(View.GONE);
			mStep2ProgressImage.setVisibility(View.GONE);
			mStep3ProgressImage.setVisibility(View.GONE);
			mMainViewAnimator.setDisplayedChild(0);
			mCurrentStage = "INTRO";
			return;
		} else if (installationState == ActivationVerifier.ActivationState.FOUND_ON_THE_DEVICE_BUT_NOT_ENABLED) {
			// display step 1
			mStep1ProgressImage.setVisibility(View.VISIBLE);
			mStep2ProgressImage.setVisibility(View.INVISIBLE);
			mStep3ProgressImage.setVisibility(View.INVISIBLE);
			mButtonActivate.setEnabled(true);
			// Animator children are indexed as follows: 0 is the intro, 1 the enable step, 2 the
			// set-default step and 3 the finished page (see showIsActive).
			mMainViewAnimator.setDisplayedChild(1);
			mCurrentStage = "NOT_ENABLED";
			return;
		} else if (installationState == ActivationVerifier.ActivationState.ENABLED_BUT_NOT_DEFAULT) {
			// display step 2
			mStep1ProgressImage.setVisibility(View.VISIBLE);
			mStep2ProgressImage.setVisibility(View.INVISIBLE);
			mStep3ProgressImage.setVisibility(View.INVISIBLE);
			AnimationFactory.fadeIn(1000, 500, mStep2ProgressImage, Constants.Color.ALPHA_OPAQUE);
			mMainViewAnimator.setDisplayedChild(2);
			mButtonSetDefault.setEnabled(true);
			mCurrentStage = "ENABLED_BUT_NOT_DEFAULT";
			return;
		} else {
			// display step 3
			mStep1ProgressImage.setVisibility(View.INVISIBLE);
			mStep2ProgressImage.setVisibility(View.INVISIBLE);
			mStep3ProgressImage.setVisibility(View.VISIBLE);
			// Support is checked against four integer resources for phone and tablet partial and
			// full support. FULL shows the finished child; PARTIAL and NONE both replace the
			// wizard with the update screen.
			ActivationVerifier.FeatureSupport supportState = ActivationVerifier.checkIfSupportsPackage(this,
					R.integer.phone_partial_version_support, R.integer.phone_full_version_support, R.integer.tablet_partial_version_support,
					R.integer.tablet_full_version_support);
			switch (supportState) {
			case FULL: {
				showIsActive();
				break;
			}
			case PARTIAL: {
				showUpgradeNeeded();
				break;
			}
			case NONE: {
				showUpgradeNeeded();
				break;
			}
			}
			// The layout is forced and invalidated so the animator redraws with the child chosen
			// above.
			mMainViewAnimator.forceLayout();
			mMainViewAnimator.invalidate();
			return;
		}
	}

	private void setupWizardContent() {
		/* only if we don't have it yet */
		if (mIsWizardSet) {
			return;
		}
		// Inflated only once; later calls return early above and keep the bound views.
		setContentView(R.layout.activation_wizard_main_layout);
		if (AppConfig.isJELLY_BEAN()) {
			findViewById(R.id.wizard_step_1_txt_3).setVisibility(View.GONE);
			findViewById(R.id.wizard_step_1_img_3).setVisibility(View.GONE);
		}
		// init wizard content
		mMainViewAnimator = (ViewAnimator) findViewById(R.id.wizard_view_animator);
		mButtonActivate = (Button) findViewById(R.id.wizard_btn_enable_aitype_button);
		mButtonSetDefault = (Button) findViewById(R.id.wizard_btn_select_default_button);
		// set name for active package
		// step 1
		TextView step1_text = (TextView) findViewById(R.id.wizard_step_1_txt_1);
		final String appLabel = getApplicationLabel(this);
		step1_text.setText(getString(R.string.wizard_txt_not_active_explanation, appLabel));
		// step 3
		TextView active_text = (TextView) findViewById(R.id.active_text_1);
		active_text.setText(getString(R.string.active_text_1, appLabel));
		// set animation for text 1
		active_text.setAnimation(AnimationFactory.inFromTopAnimation(1400, new AnticipateOvershootInterpolator()));
		// set animation for text 2
		findViewById(R.id.active_text_2).setAnimation(AnimationFactory.inFromRightAnimation(1000, new LinearInterpolator()));
		// Sets the icon and the zoom animation on the active-state image, then shows or hides the
		// gallery button for this package type.
		setActiveImage();
		handleGalleryButton();
		mStep1ProgressImage = findViewById(R.id.wizard_header_image_1);
		mStep2ProgressImage = findViewById(R.id.wizard_header_image_2);
		mStep3ProgressImage = findViewById(R.id.wizard_header_image_3);
		// Set last, so the guard only passes once every view field above is bound.
		mIsWizardSet = true;
	}

	private void setActiveImage() {
		ImageView activeLogoImage = (ImageView) findViewById(R.id.active_image);
		try {
			// use the same icon
			Drawable icon = getPackageManager().getApplicationIcon(getPackageName());
			activeLogoImage.setImageDrawable(icon);
		} catch (PackageManager.NameNotFoundException e) {
			// nothing to do here, keep default
		}
		// The zoom animation is attached whether or not the icon lookup succeeded.
		activeLogoImage.setAnimation(AnimationFactory.zoomInAnimation(1000, 1000, new BounceInterpolator()));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only refresh after the wizard layout exists; returning from system settings regains
		// focus here, and the re-read of the activation state is posted one second later, so the
		// UI thread is not held.
		if (mIsWizardSet && hasFocus) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onStageChanged();
				}
			}, 1000);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop polling the IME settings, so a closed wizard is not brought back
		mHandler.cancelPollingImeSettings();
		// show a notification
		showWizardNotification(this);
		// Reports the final activation state and the last stage; the stage is null if the wizard
		// screens were never shown, for example when onResume took the not-installed or
		// fully-active path.
		FlurryReporter.getInstance(this).wizardDestroyed(this, MainWindow.class.getName(),
				ActivationVerifier.getActivationState(this).name(), mCurrentStage);
	}

	/**
	 * Shows a notification reminding the user to finish the activation, unless
	 * the keyboard is already enabled and set as default.
	 */
	private void showWizardNotification(Context context) {
		// Any queued reminder is removed so a direct call is not followed by a duplicate from the
		// delayed message.
		mHandler.removeMessages(MSG_NOTIFICATION);
		// Get the notification manager:
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clear previous notifications
		notificationManager.cancelAll();
		// Get activation state
		ActivationVerifier.ActivationState activationState = ActivationVerifier.getActivationState(this);
		if (activationState == ActivationVerifier.ActivationState.ENABLED_AND_SET_AS_DEFAULT) {
			return;
		}
		String notificationTitle;
		String notificationText;
		if (activationState == ActivationVerifier.ActivationState.ENABLED_BUT_NOT_DEFAULT) {
			notificationTitle = getString(R.string.wizard_notification_not_default_title);
			notificationText = getString(R.string.wizard_notification_not_default_text);
		} else if (activationState == ActivationVerifier.ActivationState.FOUND_ON_THE_DEVICE_BUT_NOT_ENABLED) {
			notificationTitle = getString(R.string.wizard_notification_not_enabled_title);
			notificationText = getString(R.string.wizard_notification_not_enabled_text);
		} else {
			/* looks like keyboard was removed */
			return;
		}
		FlurryReporter.getInstance(this).reportWizardNotification(this, activationState.name(), mCurrentStage);
		Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
		notifyIntent.setClass(getApplicationContext(), MainWindow.class);
		// Clear all previous instances of the activity
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// intent each time a reminder is posted.
		@SuppressWarnings("deprecation")
		PendingIntent pending = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Android support library
		NotificationCompat.Builder noti = new NotificationCompat.Builder(context).setContentTitle(notificationTitle).setContentText(notificationText)
				.setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true).setOnlyAlertOnce(true).setTicker(notificationTitle);
		Notification notification = noti.build();
		// Attaches the tap intent that reopens the wizard; auto-cancel removes the notification
		// once it is tapped.
		notification.setLatestEventInfo(context, notificationTitle, notificationText, pending);
		// The fixed id 0 means each new reminder replaces the previous one.
		notificationManager.notify(0, notification);
	}

	/**
	 * Swallows any Throwable, so clearing can never break the lifecycle callbacks or buttons that
	 * call it.
	 */
	private void cancelAllNotifications() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		} catch (Throwable th) {
			// ignore
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending reminder is removed before a new one is scheduled, so at most one is queued.
		// If activation is incomplete, the reminder fires 10000 ms, or ten seconds, after the user
		// leaves.
		mHandler.removeMessages(MSG_NOTIFICATION);
		// if the wizard is finished, kill the polling
		if (ActivationVerifier.ActivationState.ENABLED_AND_SET_AS_DEFAULT == ActivationVerifier.getActivationState(this)) {
			mHandler.cancelPollingImeSettings();
			cancelAllNotifications();
		} else {
			// only delayed here, next hit will cancel the notification
			mHandler.sendEmptyMessageDelayed(MSG_NOTIFICATION, 10000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes onPause: returning within ten seconds removes the queued reminder before it
		// posts, and any posted reminder is cleared.
		mHandler.removeMessages(MSG_NOTIFICATION);
		cancelAllNotifications();
		// Check if the app is installed
		switch (ActivationVerifier.getActivationState(this)) {
		case NOT_FOUND_ON_THE_DEVICE:
			showKeyboardNotInstalled();
			break;
		case ENABLED_AND_SET_AS_DEFAULT:
			showInstalledAndEnabled();
			break;
		// Any other state, including not-enabled and enabled-but-not-default, goes to the step
		// wizard.
		default:
			onStageChanged();
			break;
		}
		return;
	}

	private void showInstalledAndEnabled() {
		// Here only NONE leads to the update screen; PARTIAL and FULL both show main_window,
		// unlike onStageChanged, where PARTIAL also asks for an update.
		ActivationVerifier.FeatureSupport supportState = ActivationVerifier.checkIfSupportsPackage(this,
				R.integer.phone_partial_version_support, R.integer.phone_full_version_support, R.integer.tablet_partial_version_support,
				R.integer.tablet_full_version_support);
		if (supportState == ActivationVerifier.FeatureSupport.NONE) {
			showUpgradeNeeded();
			return;
		} else { // it's enabled
			// Show the main content
			setContentView(R.layout.main_window);
			TextView active_text = (TextView) findViewById(R.id.active_text_1);
			active_text.setText(getString(R.string.active_text_1, getApplicationLabel(this)));
			setActiveImage();
			handleGalleryButton();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is written before super.onSaveInstanceState; onCreate reads it back only when
		// the key is present.
		outState.putBoolean(SHOWN_INTRO, mHasShownIntro);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * One of the exit points: when the user click done. Just close the app
	 */
	public void onWizardFinishedClicked(View v) {
		// cancel the pending notification
		mHandler.removeMessages(MSG_NOTIFICATION);
		// Both the queued reminder and any posted one are removed, so finishing here leaves no
		// reminder; onDestroy may still post one if activation is incomplete.
		cancelAllNotifications();
		this.finish();
	}

	/**
	 * Show back popup on pre-ics devices
	 */
	public void showBackPopup(View view) {
		// When AppConfig.isICS() holds, the popup is skipped and the settings open directly.
		if (AppConfig.isICS()) {
			openKeyboardSelectionSettings(view);
		} else {
			// disable the active button and show the popup
			mButtonActivate.setEnabled(false);
			// The enable button stays disabled while the popup fades in, so it cannot be pressed
			// again.
			AnimationFactory.fadeIn(0, 500, findViewById(R.id.wizard_back_btn_popup), Constants.Color.ALPHA_OPAQUE);
		}
	}

	/**
	 * Starts the system language & input settings.
	 */
	public void openKeyboardSelectionSettings(View v) {
		// hide the popup
		findViewById(R.id.wizard_back_btn_popup).setVisibility(View.GONE);
		// Polling starts after the settings screen launches and keeps running while the wizard is
		// in the background, until the method is enabled or onPause or onDestroy cancels it.
		invokeLanguageAndInputSettings(this);
		mHandler.startPollingImeSettings();
	}

	/**
	 * Open input method selection menu
	 */
	public void openInputMethodSelectionMenu(final View view) {
		// Any exception from the picker call is turned into a modal error dialog instead of a
		// crash.
		try {
			invokeInputMethodPicker();
		} catch (Exception e) {
			showFatalDialog();
		}
	}

	/**
	 * Static so it can open the system input method settings from any Context.
	 */
	public static void invokeLanguageAndInputSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(intent);
	}

	/**
	 * Opens the system's input-method picker.
	 */
	public void invokeInputMethodPicker() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
	}

	/** colors the first occurrence of subtext and makes it bold */
	@SuppressWarnings("unused")
	private void setColor(TextView tv, String fulltext, String subtext, int color, boolean bold) {
		tv.setText(fulltext, TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable) tv.getText();
		int i = fulltext.indexOf(subtext);
		str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Returns the label of the application that owns the given context, used to fill the %s
	 * placeholders in the wizard strings.
	 */
	public static String getApplicationLabel(Context context) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
	}

	private Drawable getApplicationIcon(Context context) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.getApplicationIcon(getApplicationInfo());
	}

	/**
	 * Replaces the current layout with the generic screen; the wizard fields bound earlier are
	 * left as they were and are not refreshed here.
	 */
	private void showKeyboardNotInstalled() {
		setContentView(R.layout.generic_layout);
		// assign quick check ctl
		TextView generic_layout_text = (TextView) findViewById(R.id.textView1);
		generic_layout_text.setText(getString(R.string.aitype_package_installed_text, getApplicationLabel(this)));
		TextView generic_layout_needs_text = (TextView) findViewById(R.id.wizard_needs_update_text);
		generic_layout_needs_text.setText(getString(R.string.aitype_not_installed_text, getApplicationLabel(this)));
		TextView generic_layout_needs_text_solution = (TextView) findViewById(R.id.textView3);
		generic_layout_needs_text_solution.setText(getString(R.string.aitype_needs_install_text_solution));
		TextView generic_layout_header = (TextView) findViewById(R.id.generic_layout_header);
		generic_layout_header.setText(getString(R.string.keyboard_not_installed));
		Button wizard_needs_upgrade_button = (Button) findViewById(R.id.wizard_needs_update_button);
		wizard_needs_upgrade_button.setText(getResources().getString(R.string.button_download_now));
		wizard_needs_upgrade_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Try to go to market app
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// First attempt uses the client link; on any exception the browser link is
					// tried, and if that also fails a toast is shown.
					i.setData(Uri.parse(getLinkForClient(v, "com.solrefen.android")));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					// Try to go to the web browser app
					try {
						Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getLinkForBrowser(v,
								"com.solrefen.android")));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} catch (Exception e2) {
						// Show fatal error
						Toast.makeText(MainWindow.this, getToastMessageOnFailureToOpenLink(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	private void showUpgradeNeeded() {
		// The update screen targets the active keyboard package found by ActivationVerifier.
		final String aiTypePackage = ActivationVerifier.getActiveAItypePackage(this);
		// Without an active package nothing is shown and the current layout stays as it is.
		if (aiTypePackage == null) {
			return;
		}
		setContentView(R.layout.generic_layout);
		// assign quick check ctl
		TextView generic_layout_text = (TextView) findViewById(R.id.textView1);
		generic_layout_text.setText(getString(R.string.aitype_package_installed_text, getApplicationLabel(this)));
		TextView generic_layout_needs_text = (TextView) findViewById(R.id.wizard_needs_update_text);
		generic_layout_needs_text.setText(getString(R.string.aitype_needs_update_text, getApplicationLabel(this)));
		TextView generic_layout_needs_text_solution = (TextView) findViewById(R.id.textView3);
		generic_layout_needs_text_solution.setText(getString(R.string.aitype_needs_update_text_solution));
		TextView generic_layout_header = (TextView) findViewById(R.id.generic_layout_header);
		generic_layout_header.setText(getString(R.string.keyboard_not_updated));
		Button wizard_needs_upgrade_button = (Button) findViewById(R.id.wizard_needs_update_button);
		wizard_needs_upgrade_button.setText(getResources().getString(R.string.button_update_now));
		wizard_needs_upgrade_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Try to go to market app
				try {
					// Same fallback order as the download button, passing the active package to
					// both link helpers.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getLinkForClient(v, aiTypePackage)));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					// Try to go to the web browser app
					try {
						Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getLinkForBrowser(v, aiTypePackage)));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} catch (Exception e2) {
						// Show fatal error
						Toast.makeText(MainWindow.this, getToastMessageOnFailureToOpenLink(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Child 3 is the finished page; only step 3's progress image stays visible.
	 */
	private void showIsActive() {
		mMainViewAnimator.setDisplayedChild(3);
		mStep1ProgressImage.setVisibility(View.INVISIBLE);
		mStep2ProgressImage.setVisibility(View.INVISIBLE);
		mStep3ProgressImage.setVisibility(View.VISIBLE);
		mCurrentStage = "FINISHED";
	}

	private void showFatalDialog() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled with back or an outside tap, so only the OK button
		// dismisses it.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(getApplicationIcon(this));
		alertDialogBuilder.setMessage(R.string.error_openning_input_method_selection_message);
		alertDialogBuilder.setTitle(R.string.error_openning_input_method_selection_title);
		alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * TargetApi silences the lint warning for removeRule, which needs API 17; the runtime check
	 * below keeps older devices off that call.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void removeRule(RelativeLayout.LayoutParams params, int rule) {
		if (AppConfig.isJELLY_BEAN_MR1()) {
			params.removeRule(rule);
		} else {
			// On older versions, addRule with anchor 0 clears the rule, because 0 means the rule
			// is off.
			params.addRule(rule, 0);
		}
	}

	private Market sourceMarket() {
		// The installer name is null when the installer is unknown, and that case falls through to
		// GOOGLE.
		String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
		if (installerPackageName != null) {
			// Lower-casing makes the "amazon" check below case-insensitive.
			installerPackageName = installerPackageName.toLowerCase();
		}
		// default to google
		if (installerPackageName != null && installerPackageName.contains("amazon")) {
			return Market.AMAZON;
		} else {
			return Market.GOOGLE;
		}
	}

	private String getLinkForClient(View v, String aiTypePackage) {
		return "http://links.example/keyboard-download";
	}

	private String getLinkForBrowser(View v, String aiTypePackage) {
		return "http://links.example/keyboard-download";
	}

	private String getToastMessageOnFailureToOpenLink() {
		// Picks the toast text from the inferred store; an unknown installer yields the GOOGLE
		// message.
		return sourceMarket() == Market.GOOGLE ? getString(R.string.google_play_is_not_available) : getString(R.string.amazon_appstore_is_not_available);
	}

	/**
	 * Store the app is taken to come from, as inferred by sourceMarket.
	 */
	public static enum Market {
		GOOGLE, AMAZON
	}
}
