/*
 * Lazily created singleton holding an ordered list of activities, newest last. Only getInstance is
 * synchronized and the list is a plain ArrayList, so the other methods must all be called from one
 * thread, such as the main thread.
 */
package com.selrivia.smartya;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面管理器：保存所有未销毁的页面（BaseActivity在onCreate中加入，onDestroy中移除），
 * 最后加入的为当前页面。
 */
public class ScreenManager {
	private static ScreenManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Removing first means an activity pushed again moves to the end instead of being listed
		// twice.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/**
	 * 只从管理器中移除，不关闭页面。
	 */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 当前页面，没有页面时返回null。
	 */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.get(activityStack.size() - 1);
	}

	public int getLength() {
		return activityStack.size();
	}

	/**
	 * 关闭除activity以外的所有页面。
	 */
	public void popAllActivityExceptOne(Activity activity) {
		// Looping over a copy lets entries be removed from the real list without
		// ConcurrentModificationException; a later popActivity for a finished page then finds
		// nothing and does nothing.
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			if (a != activity) {
				activityStack.remove(a);
				a.finish();
			}
		}
	}

	/**
	 * 关闭所有页面。
	 */
	public void popAllActivity() {
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			a.finish();
		}
		// Cleared here instead of waiting for each onDestroy, so currentActivity returns null at
		// once.
		activityStack.clear();
	}
}
