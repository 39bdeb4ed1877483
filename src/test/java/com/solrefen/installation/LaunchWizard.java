/*
 * Runs as a JUnit test but serves as a hand launcher. The wizard is started on a device prepared
 * from system properties and left to settle. Then its visible text and analytics lines are
 * printed, and its window is drawn to a PNG.
 */
package com.solrefen.installation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the wizard as the launcher would, on a device where the keyboard is in the state given by
 * -Dkeyboard=none|installed|enabled|default (and -Dkeyboard.version=N), prints what it shows and
 * what it reports, and writes the screen to target/wizard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchWizard {

	@Test
	public void launch() throws Exception {
		MainWindow wizard = KeyboardDevice.launch(System.getProperty("keyboard", "none"),
				Integer.parseInt(System.getProperty("keyboard.version", "200"))).get();
		// Advances the main looper 3 seconds, so delayed tasks and animations have run before the
		// screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		View screen = wizard.getWindow().getDecorView();
		print(screen);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			System.out.println("analytics: " + item.msg);
		}
		// createBitmap throws on a zero width or height, so this relies on the window having been
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/wizard.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	private static void print(View view) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole. A Button is also a TextView, so it prints with the prefix.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println((view instanceof Button ? "[button] " : "") + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
