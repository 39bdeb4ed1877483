/*
 * Stand-in for the support library's NotificationCompat, whose served versions lack build(). It
 * has only the builder members this project calls, each handing on to the platform's
 * android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
			mBuilder.setOnlyAlertOnce(onlyAlertOnce);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			mBuilder.setTicker(tickerText);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
