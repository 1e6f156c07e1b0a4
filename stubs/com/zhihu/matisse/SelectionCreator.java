/*
 * Stand-in for the media picker library's request builder (com.zhihu.matisse), which no
 * registry serves.
 */
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.Set;

public final class SelectionCreator {

    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private int mMaxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        // Values below one are raised to one here, unlike Matisse, which throws
        // IllegalArgumentException for them.
        mMaxSelectable = Math.max(1, maxSelectable);
        return this;
    }

    public void forResult(int requestCode) {
        ArrayList<String> kinds = new ArrayList<>();
        for (MimeType type : mMimeTypes) {
            kinds.add(type.name());
        }
        mMatisse.mActivity.startActivityForResult(new Intent(mMatisse.mActivity, MatisseActivity.class)
                .putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, kinds)
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, mMaxSelectable), requestCode);
    }
}
