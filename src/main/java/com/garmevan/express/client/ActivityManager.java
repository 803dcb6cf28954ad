package com.garmevan.express.client;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities of a flow, so that they can all be finished at once.
 */
public class ActivityManager {
	/**
	 * Holds each pushed activity until popAllActivity runs. The list is not synchronized, so push
	 * and pop from one thread.
	 */
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	private static final ActivityManager activityManager = new ActivityManager();

	private ActivityManager() {
	}

	public static ActivityManager getActivityManager() {
		return activityManager;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes activities in push order, then empties the list, so a second call does nothing.
	 */
	public void popAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
