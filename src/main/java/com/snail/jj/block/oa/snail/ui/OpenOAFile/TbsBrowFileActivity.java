/*
 * Shows a local file inside a SuperFileView, with the file name as the action bar title. Callers
 * build the launch Intent with newIntent, and init reads its path and name extras back before the
 * action bar and view are set up. The view gets the file through a listener registered before
 * show() is called, and its display is stopped when the screen is destroyed.
 */
package com.snail.jj.block.oa.snail.ui.OpenOAFile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.tbs.SuperFileView;

import java.io.File;

public class TbsBrowFileActivity extends BaseFragmentActivity {

    private String localPath;
    private SuperFileView mSuperFileView;
    private String fileName;
    private static final String KEY_URL = "key_url";
    private static final String KEY_FILE_NAME = "key_file_name";

    /**
     * Uses the application context, so the Intent can be built without an Activity at hand; the
     * url argument is later opened as a local File path.
     */
    public static Intent newIntent(String url, String fileName) {
        Intent intent = new Intent(MyApplication.getInstance(), TbsBrowFileActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_FILE_NAME, fileName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_brow_files);
        init();
    }

    private void init() {
        // Both extras must be read before initActionBar, which uses fileName as the title.
        localPath = getIntent().getStringExtra(KEY_URL);
        fileName = getIntent().getStringExtra(KEY_FILE_NAME);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(fileName);
    }

    private void initView() {
        mSuperFileView = (SuperFileView) findViewById(R.id.mSuperFileView);
        mSuperFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView superFileView) {
                // If opening fails, the error callback below does nothing, so no message is shown
                // from here.
                superFileView.displayFile(new File(localPath));
            }

            @Override
            public void onFileOpenError() {
            }
        });
        mSuperFileView.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initView assigned the view.
        if (mSuperFileView != null)
            mSuperFileView.onStopDisplay();
    }
}
