/*
 * Stand-in for the file picker library's request builder (me.rosuh.filepicker), which no
 * registry serves.
 */
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import me.rosuh.filepicker.FilePickerActivity;

public final class FilePickerConfig {

    private final Activity mActivity;
    private boolean mSingleChoice;

    FilePickerConfig(Activity activity) {
        mActivity = activity;
    }

    public FilePickerConfig enableSingleChoice() {
        mSingleChoice = true;
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_SINGLE_CHOICE, mSingleChoice), requestCode);
    }
}
