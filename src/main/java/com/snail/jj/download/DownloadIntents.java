package com.snail.jj.download;

import android.content.Intent;

import com.snail.jj.MyApplication;

/**
 * Status broadcasts of DownloadService. Types: 6 added, 0 progress, 1 complete, 3 paused,
 * 8 saved under a new name, 9 error. The broadcast is limited to this app, so the manifest's
 * ChatFileDownloadReceiver receives it as well as receivers registered at run time.
 */
public class DownloadIntents {

    public static final String ACTION_DOWNLOAD_STATUS = "com.snail.service.ACTION_DOWNLOAD_STATUS";

    public static Intent broadDownloadState(int type, String url, String name, String baseKey) {
        Intent intent = new Intent(ACTION_DOWNLOAD_STATUS);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("base_key", baseKey);
        return intent;
    }
}
