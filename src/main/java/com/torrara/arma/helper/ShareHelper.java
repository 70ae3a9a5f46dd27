/*
 * Stores the chosen language and distance unit as enum names in one private SharedPreferences file
 * and reads them back with valueOf.
 */
package com.torrara.arma.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrara.arma.Config;
import com.torrara.arma.Z01Application;

/**
 * 本地设置：语言和测距单位，保存在SharedPreferences中
 */
public class ShareHelper {

    private static final String PREFERENCES_NAME = "arma_settings";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DISTANCE_UNIT = "distance_unit";

    /**
     * Opened from the application context on each call, so it works without an activity.
     */
    private static SharedPreferences getPreferences() {
        return Z01Application.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Until a language is chosen, the system language is used.
     */
    public static Config.Language getLanguage() {
        String language = getPreferences().getString(KEY_LANGUAGE, null);
        if (language == null) {
            return Helper.getSystemLanguage();
        }
        // The stored text is an enum name written by setLanguage; valueOf throws if it matches no
        // constant.
        return Config.Language.valueOf(language);
    }

    public static void setLanguage(Config.Language language) {
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next getLanguage sees it.
        getPreferences().edit().putString(KEY_LANGUAGE, language.name()).apply();
    }

    public static Config.DistanceUnitType getDistanceUnit() {
        // Metres until a unit has been saved.
        return Config.DistanceUnitType.valueOf(getPreferences().getString(KEY_DISTANCE_UNIT, Config.DistanceUnitType.UNIT_M.name()));
    }

    public static void setDistanceUnit(Config.DistanceUnitType unit) {
        getPreferences().edit().putString(KEY_DISTANCE_UNIT, unit.name()).apply();
    }
}
