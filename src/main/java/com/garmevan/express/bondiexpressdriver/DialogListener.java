package com.garmevan.express.bondiexpressdriver;

/**
 * Callback for a dialog to hand its chosen value back to the screen that opened it.
 */
public interface DialogListener {
	/**
	 * The chosen value always arrives as a String, which the listener parses as needed.
	 */
	void refreshActivity(String object);
}
