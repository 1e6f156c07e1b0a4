/*
 * Holds the file locations used for saved reports.
 */
package com.dalleto.webrtc.utils.constant;

import android.os.Environment;

import java.io.File;

public class Constant {
    /** Folder for the device and crash reports. */
    public static final String PATH_SAVE_DEVICE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc" + File.separator;
    /**
     * Only a file name; joined to PATH_SAVE_DEVICE, which already ends in a separator, it gives
     * the full path.
     */
    public static final String JAVA_BUG_FILE = "java_bug.txt";
}
