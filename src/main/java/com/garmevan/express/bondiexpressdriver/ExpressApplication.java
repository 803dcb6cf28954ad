package com.garmevan.express.bondiexpressdriver;

import android.app.Application;

import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentDriverPrices;
import com.garmevan.express.client.CurrentOrder;

/**
 * Hands the process-wide state its context and reads it back from the database, before any
 * screen starts.
 */
public class ExpressApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CurrentDriverInformation.getInstance().setContext(this);
		CurrentDriverPrices.getInstance().setContext(this);
		CurrentOrder.getInstance().setContext(this);
		// init runs only after all three have a context. CurrentOrder gets a context here but no
		// init.
		CurrentDriverInformation.getInstance().init();
		CurrentDriverPrices.getInstance().init();
	}
}
