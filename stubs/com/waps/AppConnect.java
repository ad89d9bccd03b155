// Stand-in for the ad and offer-wall service (not rebuilt): it opens the app's own offer-wall activity,
// holds a points balance and online parameters that only a test sets, and reports no crashes.
package com.waps;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class AppConnect {
	private static AppConnect instance;
	private final Map<String, String> config = new HashMap<String, String>();
	private String adViewClassName;
	private int points;

	public static synchronized AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void setAdViewClassName(String className) {
		adViewClassName = className;
	}

	public void setCrashReport(boolean report) {
	}

	public void initAdInfo() {
	}

	public void showAppOffers(Context context) {
		context.startActivity(new Intent().setClassName(context, adViewClassName));
	}

	public void showMore(Context context) {
		showAppOffers(context);
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", points);
	}

	public synchronized String getConfig(String key) {
		return config.get(key);
	}

	/** For tests: the balance the service holds. */
	public void setPoints(int points) {
		this.points = points;
	}

	/** For tests: an online parameter the service answers. */
	public synchronized void setConfig(String key, String value) {
		config.put(key, value);
	}
}
