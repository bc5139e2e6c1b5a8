/*
 * Singleton, created on first use, that keeps every activity passed to addActivity. exit finishes
 * each one that is not already finishing and empties the list. The references stay held until exit
 * is called.
 */
package com.lorvatia.aiTonghui.tools;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity a : activities) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
