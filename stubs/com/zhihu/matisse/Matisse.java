/*
 * Stand-in for the media picker library (com.zhihu.matisse), which no registry serves.
 * Matisse.from(activity).choose(MimeType.ofImage()).maxSelectable(n).forResult(code) opens
 * MatisseActivity, which lists the device's media from the MediaStore; the result Intent
 * carries the picked Uris and file paths.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Set;

public final class Matisse {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** The picked items' file paths, or null when the Intent holds no pick. */
    public static List<String> obtainPathResult(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
