/*
 * Stand-in for the file picker library's screen (me.rosuh.filepicker), which no registry
 * serves: browses the device's storage (folders first, back goes up), checks files, and on
 * 确定 stores their paths in FilePickerManager and returns RESULT_OK. In single-choice mode a
 * tapped file is returned at once.
 */
package me.rosuh.filepicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.rosuh.filepicker.config.FilePickerManager;

/**
 * This stub browses with a plain ListView of names and, in multi-choice mode, one confirm button.
 * The library's screen instead uses a list of checkbox items with a path navigation bar and a
 * select-all control.
 */
public class FilePickerActivity extends Activity {

    public static final String EXTRA_SINGLE_CHOICE = "file_picker_single_choice";

    private final List<File> mFiles = new ArrayList<>();
    private File mRoot;
    private File mDir;
    private boolean mSingle;
    private TextView mPath;
    private ListView mList;
    private Button mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingle = getIntent().getBooleanExtra(EXTRA_SINGLE_CHOICE, false);
        mRoot = Environment.getExternalStorageDirectory();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mPath = new TextView(this);
        mConfirm = new Button(this);
        mConfirm.setText("确定");
        mConfirm.setOnClickListener(v -> finishWithSelection());
        mList = new ListView(this);
        mList.setChoiceMode(mSingle ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            File file = mFiles.get(position);
            if (file.isDirectory()) {
                mList.setItemChecked(position, false);
                show(file);
            } else if (mSingle) {
                finishWith(Collections.singletonList(file.getAbsolutePath()));
            }
        });
        root.addView(mPath);
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (!mSingle) {
            root.addView(mConfirm);
        }
        setContentView(root);
        show(mRoot);
    }

    private void show(File dir) {
        mDir = dir;
        mFiles.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                if (!child.isHidden()) {
                    mFiles.add(child);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        mPath.setText(dir.getAbsolutePath());
        mList.clearChoices();
        mList.setAdapter(new ArrayAdapter<>(this, mSingle ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void onBackPressed() {
        if (mDir != null && !mDir.equals(mRoot) && mDir.getParentFile() != null) {
            show(mDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private void finishWithSelection() {
        List<String> paths = new ArrayList<>();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < mFiles.size(); i++) {
            if (checked != null && checked.get(i) && mFiles.get(i).isFile()) {
                paths.add(mFiles.get(i).getAbsolutePath());
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            finishWith(paths);
        }
    }

    private void finishWith(List<String> paths) {
        FilePickerManager.INSTANCE.saveData(paths);
        setResult(RESULT_OK);
        finish();
    }
}
