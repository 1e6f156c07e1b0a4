/*
 * Lets the user browse external storage and pick files to return to the caller. The rows come from
 * mEntities, which refreshFiles refills with one directory's children, sorted with directories
 * first. Tapping a directory descends into it, and tapping a file toggles its checkbox; each
 * toggle reaches onFileCheckListener, which keeps mSelectedFiles and the button count in step.
 * Going back finds the current directory from the first row's parent, so every FileItem must carry
 * its parent link, with mParentOfRoot as the sentinel above the storage root. The upload button
 * returns the chosen files as the activity result.
 */
package com.snail.jj.block.oa.snail.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.adapter.FileListViewAdapter;
import com.snail.jj.block.oa.snail.bean.FileItem;
import com.snail.jj.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 文件浏览
 */
public class FileBrowserActivity extends BaseFragmentActivity implements View.OnClickListener, FileListViewAdapter.OnFileCheckListener {
    /**
     * Format string that takes the number of selected files, so a count of 3 is written into the
     * button text.
     */
    private static final String BEGIN_UPLOAD = MyApplication.getInstance().getString(R.string.start_upload);
    public static final String UPLOAD_FILE = "upload_file";

    private ListView mListView;
    private FileListViewAdapter mAdapter;
    private Button mUploadFile;
    private FileItem mRoot;
    /**
     * Last directory tapped; goBack falls back to it when the current listing is empty and no row
     * can give the current directory.
     */
    private FileItem parentDir;
    /**
     * Sentinel parent of mRoot; when the first row's parent is this object, goBack leaves the
     * activity instead of going up.
     */
    private FileItem mParentOfRoot = new FileItem();
    private ArrayList<File> mSelectedFiles = new ArrayList<File>();

    private List<FileItem> mEntities = new ArrayList<FileItem>();

    /**
     * Position of the directory last entered, restored after going up one level; a single value,
     * so climbing several levels reuses the latest one.
     */
    private int mLastSelection = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        initActionBar();
        String status = Environment.getExternalStorageState();
        // Without mounted external storage the method returns before any view or adapter is set
        // up.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.getInstance().showToastBottom(this, R.string.toast_no_sdcard);
            return;
        }

        mListView = (ListView) findViewById(R.id.file_list);
        mUploadFile = (Button) findViewById(R.id.upload_file);
        mUploadFile.setOnClickListener(this);

        mRoot = new FileItem();
        mRoot.setParent(mParentOfRoot);
        mRoot.setFile(Environment.getExternalStorageDirectory());
        // mRoot's row sits under the sentinel parent, so a list showing only mRoot is the top
        // level.
        mEntities.add(mRoot);

        mAdapter = new FileListViewAdapter(this, mEntities);
        mAdapter.setOnFileCheckListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row view carries its FileItem as a tag under the file_name id.
                FileItem detail = (FileItem) view.getTag(R.id.file_name);
                if (detail.getFile().isDirectory()) {
                    parentDir = detail;
                    // Selections are dropped on every descent, so the returned files all come from
                    // one directory.
                    clearSelect();
                    // Taken before refreshFiles clears mEntities, so the index refers to the
                    // parent's listing.
                    mLastSelection = mEntities.indexOf(detail);
                    refreshFiles(detail);
                } else {
                    // 如果CheckBox 有效
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.file_checkbox);
                    if (checkBox.isEnabled()) {
                        // performClick toggles the box, which leads to onFileCheckListener
                        // updating the selection.
                        checkBox.performClick();
                    }
                }
            }
        });

        refreshFiles(mRoot);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");

        setActionbarTitle(getResources().getString(R.string.file_browser_title));

        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * 根据当前状态更新浏览的文件
     *
     * @param root 要浏览的目录
     */
    private void refreshFiles(FileItem root) {
        File file = root.getFile();
        // Plain files are ignored and the current listing stays as it is.
        if (!file.isDirectory()) {
            return;
        }

        // 得到该目录下的所有文件，无法读取时按空目录处理
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error or when access is denied.
        if (files == null) {
            files = new File[0];
        }
        mEntities.clear();

        for (File f : files) {
            FileItem entity = new FileItem();
            entity.setParent(root);
            entity.setFile(f);

            // 得到文件的后缀
            entity.setFileExt(f.getName().contains(".") ? f.getName().substring(f.getName().lastIndexOf(".") + 1) : "");

            // 添加到待显示列表中
            mEntities.add(entity);
        }

        // 将文件夹和普通文件分开
        Collections.sort(mEntities, new FileNameComparator());

        // 通知数据更新
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key events are consumed here and back navigation runs
        // only through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return true;
    }

    /**
     * clear select file
     */
    private void clearSelect() {
        mSelectedFiles.clear();
        // mUploadFile stays null when onCreate returned early for missing storage.
        if (mUploadFile != null) {
            mUploadFile.setText(String.format(BEGIN_UPLOAD, mSelectedFiles.size()));
        }
    }

    /**
     * 返回到上一级
     */
    @SuppressLint("StringFormatInvalid")
    private void goBack() {
        clearSelect();
        // An empty directory has no row to read a parent from, so the parent of the last tapped
        // directory is shown instead.
        if (mEntities.isEmpty()) {
            if (parentDir == null) {
                onBackPressed();
            } else {
                refreshFiles(parentDir.getParent());
            }
            return;
        }

        // Every row in a listing shares one parent, the directory being shown.
        FileItem root = mEntities.get(0).getParent();
        if (root == null || mParentOfRoot == root) {
            onBackPressed();
        } else {
            // Leaving the storage root's listing shows a single row for mRoot itself; a further
            // back then reaches the sentinel and closes.
            if (root == mRoot) {
                mEntities.clear();
                mEntities.add(mRoot);
                mAdapter.notifyDataSetChanged();
            } else {
                refreshFiles(root.getParent());
                // Guards against the parent listing being shorter than when the index was stored.
                if (mLastSelection < mEntities.size()) {
                    mListView.setSelection(mLastSelection);
                }
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.upload_file) {
            if (mSelectedFiles.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            // The ArrayList of File is passed as a Serializable extra under UPLOAD_FILE.
            intent.putExtra(UPLOAD_FILE, mSelectedFiles);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onFileCheckListener(View convertView, FileItem entity) {
        File file = entity.getFile();
        CheckBox selector = ((CheckBox) convertView.findViewById(R.id.file_checkbox));
        // Called after the box has toggled, so isChecked gives the new state; unchecking removes
        // the file by File.equals.
        if (selector.isChecked()) {
            mSelectedFiles.add(file);
        } else {
            mSelectedFiles.remove(file);
        }
        mUploadFile.setText(String.format(BEGIN_UPLOAD, mSelectedFiles.size()));
    }

    // 将文件夹和普通文件分开
    class FileNameComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem firstEntity, FileItem secondEntity) {
            File o1 = firstEntity.getFile();
            File o2 = secondEntity.getFile();
            return (o1.isDirectory() && o2.isDirectory()) ? o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()) : (o1.isDirectory() && !o2.isDirectory()) ? -1 : (!o1.isDirectory() && o2.isDirectory()) ? 1 : o1.getName().toLowerCase().compareTo(
                    o2.getName().toLowerCase());
        }
    }
}
