/*
 * Keeps one static list of activities that each screen joins through addActivity; exitCurrent
 * finishes and forgets one screen, and exit finishes them all and then kills the process.
 */
package com.alnonia.apps.RadioIslam;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Remembers the open activities, one list for every instance, so that one call can close the
 * current screen or the whole app.
 */
public class ACManager {
	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exitCurrent(Activity activity) {
		activity.finish();
		activities.remove(activity);
	}

	// Finishes every remembered activity, then ends the app's process, and with it playback.
	public void exit(Context context) {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared before the kill, so that where the kill does not end the process, no
		// finished activity stays listed.
		activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
