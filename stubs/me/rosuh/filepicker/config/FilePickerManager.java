/*
 * Stand-in for the file picker library (me.rosuh.filepicker), which no registry serves.
 * FilePickerManager.INSTANCE.from(activity)[.enableSingleChoice()].forResult(code) opens
 * FilePickerActivity on the device's storage; after RESULT_OK, obtainData() holds the
 * picked files' paths.
 */
package me.rosuh.filepicker.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class FilePickerManager {

    public static final FilePickerManager INSTANCE = new FilePickerManager();

    private final List<String> mData = new ArrayList<>();

    private FilePickerManager() {
    }

    public FilePickerConfig from(Activity activity) {
        return new FilePickerConfig(activity);
    }

    /** The paths picked in the last run of the picker. */
    public List<String> obtainData() {
        return new ArrayList<>(mData);
    }

    public void saveData(List<String> paths) {
        mData.clear();
        mData.addAll(paths);
    }
}
