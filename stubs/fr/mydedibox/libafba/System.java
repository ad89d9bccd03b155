// Stand-in for the emulator library's settings helper: the values last in the app's SharedPreferences.
package fr.mydedibox.libafba;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class System {
	private final SharedPreferences prefs;

	public System(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBool(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBool(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
