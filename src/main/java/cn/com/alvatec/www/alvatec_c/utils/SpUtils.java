/*
 * Keeps string, int and boolean settings in the preferences file "config", obtained anew on each
 * call from Utils.getContext(), so it works only once that context exists. Each setter writes one
 * key with apply(), which updates the in-memory copy at once and writes the file in the
 * background, so a getter called right after already sees the new value.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper over one private file of the application context.
 */
public class SpUtils {

    private static final String SP_NAME = "config";

    private static SharedPreferences getSp() {
        return Utils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void setInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }
}
