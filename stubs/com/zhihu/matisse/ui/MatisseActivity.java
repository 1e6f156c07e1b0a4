/*
 * Stand-in for the media picker library's picker screen (com.zhihu.matisse), which no
 * registry serves: a checkable list of the MediaStore's images and videos, newest first, up
 * to the maximum count; 确定 returns the picked Uris and paths.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub shows bare file names in a plain checkable list. Matisse's picker screen instead shows
 * a thumbnail grid with an album switcher and a preview.
 */
public class MatisseActivity extends Activity {

    public static final String EXTRA_MIME_TYPES = "matisse_mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "matisse_max_selectable";

    private final List<Uri> mUris = new ArrayList<>();
    private final List<String> mPaths = new ArrayList<>();
    private ListView mList;
    private Button mConfirm;
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        List<String> names = loadMedia(getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mConfirm = new Button(this);
        mConfirm.setOnClickListener(v -> finishWithSelection());
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mList.getCheckedItemCount() > mMax) {
                mList.setItemChecked(position, false);
                Toast.makeText(this, "最多只能选择" + mMax + "项", Toast.LENGTH_SHORT).show();
            }
            updateConfirm();
        });
        root.addView(mConfirm);
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateConfirm();
    }

    private List<String> loadMedia(List<String> kinds) {
        List<String> names = new ArrayList<>();
        Uri files = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?,?)";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        try (Cursor c = getContentResolver().query(files, projection, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String mime = c.getString(2);
                if (!accepts(kinds, mime)) {
                    continue;
                }
                mUris.add(ContentUris.withAppendedId(files, c.getLong(0)));
                mPaths.add(c.getString(3));
                names.add(c.getString(1));
            }
        }
        return names;
    }

    private static boolean accepts(List<String> kinds, String mime) {
        for (MimeType type : MimeType.values()) {
            if (type.matches(mime) && (kinds == null || kinds.contains(type.name()))) {
                return true;
            }
        }
        return false;
    }

    private void updateConfirm() {
        int count = mList.getCheckedItemCount();
        mConfirm.setText("确定(" + count + "/" + mMax + ")");
        mConfirm.setEnabled(count > 0);
    }

    private void finishWithSelection() {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < mUris.size(); i++) {
            if (checked.get(i)) {
                uris.add(mUris.get(i));
                paths.add(mPaths.get(i));
            }
        }
        setResult(RESULT_OK, new Intent()
                .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        finish();
    }
}
