/*
 * Holds the name of the preferences file and the external folder where ad images are stored.
 */
package com.pelvivan.rhb.util;

import android.os.Environment;

public class Constants {
    public static final String SettingsFileName = "settingsfile";
    /**
     * Ends with a slash, so callers append a file name directly; the storage path is read once,
     * when the class loads.
     */
    public static final String EXT_PATH_ADS = Environment.getExternalStorageDirectory() + "/Android/data/com.pelvivan.rhb/ads/";
}
