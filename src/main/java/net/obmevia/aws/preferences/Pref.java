/*
 * Saves and reads one int, the rate day, under the key "PH_rateDay" in the app's default
 * SharedPreferences.
 */
package net.obmevia.aws.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 一般Preference
 *
 */
public class Pref {
    /**
     * Preference - rate day
     *
     * @param context
     * @param newdate
     */
    public static void setRateDay(Context context, int newdate) {
        // commit writes synchronously before returning.
        final SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt("PH_rateDay", newdate);
        ed.commit();
    }
    /**
     * Preference - rate day
     *
     * @param context
     * @return
     */
    public static int readRateDay(Context context) {
        // Returns 0 when the value was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PH_rateDay", 0);
    }
}
