/*
 * Single-method callback interface whose implementers receive a no-argument doChanged
 * notification.
 */
package com.garmevan.express.bondiexpressdriver;

public interface AdapterDataChangeListener {
	void doChanged();
}
