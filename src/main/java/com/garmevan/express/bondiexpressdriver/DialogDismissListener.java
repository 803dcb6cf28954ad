package com.garmevan.express.bondiexpressdriver;

/**
 * Callback for a screen to react when a dialog is dismissed.
 */
public interface DialogDismissListener {
	/**
	 * It is called with no arguments, so the screen must know which dialog closed.
	 */
	void dismissResponse();
}
