/*
 * Reports normal or full-screen display mode and accepts a new size.
 */
package com.elderix.sdk.ui.view.card;

public interface DisplayController {
	public static enum DisplayMode {
		NORMAL, FULL_SCREEN;
	}

	public DisplayController.DisplayMode getMode();
	public void setSize(double w, double h);
}
