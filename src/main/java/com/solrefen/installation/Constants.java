/*
 * Shared constants; ALPHA_OPAQUE, 255, is the full-opacity value the fades divide by.
 */
package com.solrefen.installation;

public final class Constants {

	public static final class Color {
		public static final int ALPHA_OPAQUE = 255;
	}

}
