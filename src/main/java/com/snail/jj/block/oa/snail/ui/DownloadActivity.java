/*
 * Shows a download manager screen with two collapsible lists, one for unfinished downloads and one
 * for finished downloads, loaded from DownloadDB on an I/O thread and then kept current by status
 * broadcasts from the download service. Records or broadcasts that carry a non-empty baseKey are
 * skipped both when loading and when handling broadcasts. Deleting a row removes the local file
 * and the DB record, and sends DownloadService a request with code 4. The receiver also pauses
 * running downloads when the network drops and restarts the ones it paused when the network
 * returns. Both list fields are shared by the adapters, the swipe listeners and the receiver, and
 * are changed in place rather than reassigned.
 */
package com.snail.jj.block.oa.snail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.adapter.DownloadedListViewAdapter;
import com.snail.jj.block.oa.snail.adapter.DownloadingListViewAdapter;
import com.snail.jj.block.oa.snail.bean.DownloadFile;
import com.snail.jj.db.download.DownloadDB;
import com.snail.jj.download.DownloadIntents;
import com.snail.jj.download.DownloadTask;
import com.snail.jj.download.StorageUtils;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.OADownloadEvent;
import com.snail.jj.service.DownloadService;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.Dlg;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.swipelistview.BaseSwipeListViewListener;
import com.snail.jj.widget.swipelistview.SwipeListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Intent extra key for an optional URL; after loading, the screen scrolls to the row with that
     * URL.
     */
    private static final String KEY_URL = "key_url";
    /**
     * Header template: the localized label plus a %d count in dark HTML font, formatted and passed
     * through Html.fromHtml. Being static final, the label is read once from the application when
     * the class initializes.
     */
    private static final String DOWNLOADING = MyApplication.getInstance().getString(R.string.downloading) + " (<font color='#222222'>%d</font>)";
    private static final String DOWNLOADED = MyApplication.getInstance().getString(R.string.downloaded) + " (<font color='#222222'>%d</font>)";
    private ScrollView view_content;
    private RelativeLayout mDownloadingTop;
    private RelativeLayout mDownloadedTop;
    private ImageView mDownloadingArrow;
    private ImageView mDownloadedArrow;
    private TextView mDownloadingText;
    private TextView mDownloadedText;
    private RelativeLayout mClearButton;
    private SwipeListView downloadingListView;
    private SwipeListView downloadedListView;
    private DownloadDB downloadDB;
    private DownloadingListViewAdapter mDownloadingAdapter;//正在下载适配器
    /**
     * The same list instance is handed to the adapter, so it must only be cleared and refilled,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<DownloadFile> mDownloadingFiles = new ArrayList<>();//正在下载的文件源
    private DownloadedListViewAdapter mDownloadedAdapter;//已经下载完成适配器
    private List<DownloadFile> mDownloadedFiles = new ArrayList<>();//已经下载完成文件源
    private DownloadStatusReceiver mDownloadReceiver;
    /**
     * May be null or empty, in which case no scrolling happens after the load.
     */
    private String downloadUrl;


    /**
     * The url may be null; getDownloadFile then just loads the lists without scrolling.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        downloadUrl = getIntent().getStringExtra(KEY_URL);
        initActionBar();

        // The DB must exist before getDownloadFile runs, since both loaders query it.
        downloadDB = new DownloadDB(this);

        initViews();

        // The receiver is registered before the lists are loaded, so an early progress broadcast
        // finds no matching row and triggers a reload through getDownloadFile.
        mDownloadReceiver = new DownloadStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadIntents.ACTION_DOWNLOAD_STATUS);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mDownloadReceiver, intentFilter);

        // A failure to create the storage directory is only printed, and loading continues.
        try {
            StorageUtils.mkdir();
        } catch (IOException e) {
            e.printStackTrace();
        }

        getDownloadFile();

    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.download_manager_title));
    }

    private void initViews() {
        view_content = (ScrollView) findViewById(R.id.view_content);

        mDownloadingTop = (RelativeLayout) findViewById(R.id.downloading_top);
        mDownloadedTop = (RelativeLayout) findViewById(R.id.downloaded_top);
        mDownloadingArrow = (ImageView) findViewById(R.id.downloading_arrow);
        mDownloadedArrow = (ImageView) findViewById(R.id.downloaded_arrow);
        mDownloadingTop.setOnClickListener(this);
        mDownloadedTop.setOnClickListener(this);

        mDownloadingText = (TextView) findViewById(R.id.downloading_text);
        mDownloadedText = (TextView) findViewById(R.id.downloaded_text);
        // Both lists are still empty here, so the headers show 0 until getDownloadFile's callback
        // refreshes them.
        mDownloadingText.setText(Html.fromHtml(String.format(DOWNLOADING, mDownloadingFiles.size())));
        mDownloadedText.setText(Html.fromHtml(String.format(DOWNLOADED, mDownloadedFiles.size())));

        mClearButton = (RelativeLayout) findViewById(R.id.download_clear);
        mClearButton.setOnClickListener(this);

        downloadingListView = (SwipeListView) findViewById(R.id.downloading_list);
        mDownloadingAdapter = new DownloadingListViewAdapter(this, mDownloadingFiles);
        downloadingListView.setAdapter(mDownloadingAdapter);
        // Both lists use the same left offset: the window width minus 101 dp converted to pixels.
        downloadingListView.setOffsetLeft(WindowUtils.getWindowWidth(this) - WindowUtils.dip2px(this, 101));
        downloadingListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickBackView(int position) {
                // After the row is deleted, open items are closed so that no swiped row stays open
                // once the list has shrunk.
                deleteDownloadingFiles(position);
                downloadingListView.closeOpenedItems();
            }

            @Override
            public void onClickFrontView(int position) {
            }
        });

        downloadedListView = (SwipeListView) findViewById(R.id.downloaded_list);
        mDownloadedAdapter = new DownloadedListViewAdapter(this, mDownloadedFiles);
        downloadedListView.setAdapter(mDownloadedAdapter);
        downloadedListView.setOffsetLeft(WindowUtils.getWindowWidth(this) - WindowUtils.dip2px(this, 101));
        downloadedListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // The position indexes mDownloadedFiles directly, which relies on the adapter
                // showing rows in list order.
                DownloadFile bean = mDownloadedFiles.get(position);
                String realFileName = bean.getRealFileName();
                // The path is built by plain string concatenation of FILE_ROOT and the real name,
                // unlike the two-argument File constructor used for partial files.
                String localPath = StorageUtils.FILE_ROOT + realFileName;
                CommonUtil.openFileInJJ(DownloadActivity.this, localPath, bean.getFileName());
            }

            @Override
            public void onClickBackView(int position) {
                deleteDownloadedFiles(position);
                downloadedListView.closeOpenedItems();
            }
        });
    }

    //获取正在下载的文件数据
    private List<DownloadFile> getDownloadingFiles() {
        // Each unfinished record must hold non-null url and name, and a non-null size, because the
        // Long cast unboxes it.
        List<Map<String, Object>> maps = downloadDB.findUnCompletedFiles();
        final List<DownloadFile> downloadingData = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            // Same filter as in the receiver: only records without a baseKey are listed.
            if (!TextUtils.isEmpty((String) map.get("baseKey"))) {
                continue;
            }
            String url = (String) map.get("url");
            String name = (String) map.get("name");
            String realname = (String) map.get("realname");
            // Partial data lives in FILE_ROOT under the URL hash plus ".download". The hash can be
            // negative, which gives a name such as "-123.download". The length of that file is the
            // number of bytes received so far, and 0 if the file is absent.
            String fileName = url.hashCode() + ".download";
            File file = new File(StorageUtils.FILE_ROOT, fileName);
            long downloadSize = file.length();
            long totalSize = (Long) map.get("size");

            DownloadFile bean = new DownloadFile();
            bean.setFileUrl(url);
            bean.setRealFileName(realname);
            bean.setFileName(name);
            bean.setDownloadedSize(downloadSize);
            // The extension is the text after the last dot; a name with no dot gives lastIndexOf
            // -1, so the whole name is used.
            bean.setFileExt(name.substring(name.lastIndexOf(".") + 1));
            bean.setFileSize(totalSize);
            // The product is computed in long before dividing, so large sizes don't overflow; e.g.
            // 250 of 1000 bytes gives 25. A total of 0 gives 0 instead of dividing by zero.
            bean.setDownloadProgress(totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0);

            downloadingData.add(bean);

        }

        return downloadingData;
    }

    //获取已经下载的文件数据
    private List<DownloadFile> getDownloadedFiles() {
        List<Map<String, Object>> maps = downloadDB.findCompletedFiles();
        final List<DownloadFile> downloadedData = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            //只保留普通文件，带 baseKey 的跳过
            if (!TextUtils.isEmpty((String) map.get("baseKey"))) {
                continue;
            }
            String url = (String) map.get("url");
            String name = (String) map.get("name");
            String downloadTime = (String) map.get("time");
            String realName = (String) map.get("realname");

            // The size comes from the file on disk rather than the record, so a file that is gone
            // shows size 0.
            File file = new File(StorageUtils.FILE_ROOT + realName);

            DownloadFile bean = new DownloadFile();
            bean.setFileUrl(url);
            bean.setRealFileName(realName);
            bean.setFileName(name);
            bean.setFileExt(name.substring(name.lastIndexOf(".") + 1));
            bean.setFileSize(file.length());
            bean.setDownloadTime(downloadTime);

            downloadedData.add(bean);
        }
        return downloadedData;
    }

    private void getDownloadFile() {
        // Both DB queries run inside one map on Schedulers.io(). The results come back as an
        // array: index 0 holds the unfinished files and index 1 the finished ones, read back in
        // the same order below.
        final Observable<List<DownloadFile>[]> obsGetFile = Observable.just("")
                .map(new Func1<String, List<DownloadFile>[]>() {

                    @Override
                    public List<DownloadFile>[] call(String s) {
                        return new List[]{getDownloadingFiles(), getDownloadedFiles()};
                    }
                });

        // The subscriber runs on the main thread, because it touches the shared lists, the
        // adapters and the views.
        obsGetFile.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DownloadFile>[]>() {
            @Override
            public void call(List<DownloadFile>[] lists) {
                final List<DownloadFile> downloadingData = lists[0];
                final List<DownloadFile> downloadedData = lists[1];
                // Contents are replaced rather than the lists themselves, so the adapters stay
                // bound to the same instances.
                mDownloadingFiles.clear();
                mDownloadingFiles.addAll(downloadingData);
                mDownloadedFiles.clear();
                mDownloadedFiles.addAll(downloadedData);
                notifyDownloadingChanged();
                notifyDownloadedChanged();

                if (TextUtils.isEmpty(downloadUrl)) {
                    return;
                }

                for (final DownloadFile bean : downloadingData) {
                    if (downloadUrl.equals(bean.getFileUrl())) {
                        // The scroll is posted so it runs after the lists have laid out the new
                        // data. It uses the child view at the item's data index, and its x and y,
                        // as the scroll target.
                        view_content.post(new Runnable() {
                            @Override
                            public void run() {
                                View rowView = downloadingListView.getChildAt(downloadingData.indexOf(bean));
                                view_content.scrollTo((int) rowView.getX(), (int) rowView.getY());
                            }
                        });
                        // The unfinished list is searched first; the first URL match wins and the
                        // finished list is not checked.
                        return;
                    }
                }

                for (final DownloadFile bean : downloadedData) {
                    if (downloadUrl.equals(bean.getFileUrl())) {
                        view_content.post(new Runnable() {
                            @Override
                            public void run() {
                                View rowView = downloadedListView.getChildAt(downloadedData.indexOf(bean));
                                view_content.scrollTo((int) rowView.getX(), (int) rowView.getY());
                            }
                        });
                        return;
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloading_top:
                // Each header click toggles its list: the arrow shows download_arrow_up when the
                // list is hidden and download_arrow_down when it is shown.
                if (downloadingListView.getVisibility() == View.VISIBLE) {
                    downloadingListView.setVisibility(View.GONE);
                    mDownloadingArrow.setImageDrawable(getResources().getDrawable(R.drawable.download_arrow_up));
                } else {
                    downloadingListView.setVisibility(View.VISIBLE);
                    mDownloadingArrow.setImageDrawable(getResources().getDrawable(R.drawable.download_arrow_down));
                }
                break;

            case R.id.downloaded_top:
                if (downloadedListView.getVisibility() == View.VISIBLE) {
                    downloadedListView.setVisibility(View.GONE);
                    mDownloadedArrow.setImageDrawable(getResources().getDrawable(R.drawable.download_arrow_up));
                } else {
                    downloadedListView.setVisibility(View.VISIBLE);
                    mDownloadedArrow.setImageDrawable(getResources().getDrawable(R.drawable.download_arrow_down));
                }

                break;

            case R.id.download_clear:

                // With both lists empty, no confirmation dialog is shown.
                if (mDownloadingFiles.size() == 0 && mDownloadedFiles.size() == 0) {
                    return;
                }

                // Only the positive button deletes anything; the negative listener is null.
                new Dlg(this,
                        getResources().getString(R.string.download_clear),
                        getResources().getString(R.string.confirm),
                        getResources().getString(R.string.button_cancel),
                        new Dlg.DlgPositiveListener() {
                            @Override
                            public void onPositiveClick() {
                                deleteAllFiles();
                            }
                        }, null).show();
                break;
        }
    }

    //删除下载完成的文件
    private void deleteDownloadedFiles(final int position) {
        // The position must be a valid index into mDownloadedFiles. The item is removed from the
        // list first, then its file, its DB record and the service request follow.
        DownloadFile bean = mDownloadedFiles.get(position);
        mDownloadedFiles.remove(position);

        File file = new File(StorageUtils.FILE_ROOT + bean.getRealFileName());
        if (file.exists()) {
            file.delete();
        }
        downloadDB.delete(bean.getFileUrl(), bean.getFileName());
        // Code 4, with URL and name, is the request sent to DownloadService on every delete path
        // in this screen.
        startService(DownloadService.getIntent(4, bean.getFileUrl(), bean.getFileName()));
        notifyDownloadedChanged();
    }


    //删除下载中的文件
    private void deleteDownloadingFiles(final int position) {
        DownloadFile bean = mDownloadingFiles.get(position);
        mDownloadingFiles.remove(position);

        // The partial file name is derived from the URL hash the same way getDownloadingFiles
        // computes it, so the on-disk partial file is found.
        String fileName = bean.getFileUrl().hashCode() + ".download";
        File file = new File(StorageUtils.FILE_ROOT + fileName);
        if (file.exists()) {
            file.delete();
        }
        downloadDB.delete(bean.getFileUrl(), bean.getFileName());
        startService(DownloadService.getIntent(4, bean.getFileUrl(), bean.getFileName()));
        notifyDownloadingChanged();

        // OADownloadEvent(false) is posted after deleting an unfinished download and after
        // clearing all, but not after deleting a finished file.
        BusProvider.getInstance().post(new OADownloadEvent(false));
    }

    //删除所有文件
    private void deleteAllFiles() {
        // Iterator.remove empties the list while looping without a
        // ConcurrentModificationException. Files are not deleted one by one here; the whole
        // directory is cleared afterwards.
        for (Iterator<DownloadFile> iterator = mDownloadingFiles.iterator(); iterator.hasNext(); ) {
            DownloadFile bean = iterator.next();
            iterator.remove();
            downloadDB.delete(bean.getFileUrl(), bean.getFileName());
            startService(DownloadService.getIntent(4, bean.getFileUrl(), bean.getFileName()));
        }

        for (Iterator<DownloadFile> iterator = mDownloadedFiles.iterator(); iterator.hasNext(); ) {
            DownloadFile bean = iterator.next();
            iterator.remove();
            downloadDB.delete(bean.getFileUrl(), bean.getFileName());
            startService(DownloadService.getIntent(4, bean.getFileUrl(), bean.getFileName()));
        }

        //删除JJ OA下所有文件
        try {
            // Any exception from clearing the directory is only printed; the lists and DB records
            // are already removed by this point.
            FileUtils.clearAllFilesFromDir(new File(StorageUtils.FILE_ROOT_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusProvider.getInstance().post(new OADownloadEvent(false));

        notifyDownloadingChanged();
        notifyDownloadedChanged();
    }

    private void notifyDownloadingChanged() {
        // Refreshes the adapter and the header count together so that they stay in step; this must
        // run on the main thread.
        mDownloadingAdapter.notifyDataSetChanged();
        mDownloadingText.setText(Html.fromHtml(String.format(DOWNLOADING, mDownloadingFiles.size())));
    }

    private void notifyDownloadedChanged() {
        mDownloadedAdapter.notifyDataSetChanged();
        mDownloadedText.setText(Html.fromHtml(String.format(DOWNLOADED, mDownloadedFiles.size())));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mDownloadReceiver);
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can change the shared
     * lists and views directly.
     */
    public class DownloadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {

            if (intent == null) {
                return;
            }

            // The status type codes are 0 for progress, 9 for error, 1 for complete, 3 for paused,
            // 8 for a renamed file and 6 for a started download. Any other type is ignored.
            if (intent.getAction().equals(DownloadIntents.ACTION_DOWNLOAD_STATUS)) {
                int type = intent.getIntExtra("type", -1);
                String url = intent.getStringExtra("url");

                String baseKey = intent.getStringExtra("base_key");
                if (StringUtil.isBlank(url)) {
                    return;
                }
                //普通未下完文件，否则过滤
                if (!TextUtils.isEmpty(baseKey)) {
                    return;
                }

                switch (type) {
                    case 0: //下载进度
                        long speed = intent.getLongExtra("process_speed", 0);
                        long progress = intent.getLongExtra("process_progress", 0);
                        long downloadSize = intent.getLongExtra("download_size", 0);
                        long totalSize = intent.getLongExtra("total_size", 0);

                        DownloadFile bean = findDownloadingFileByUrl(url);

                        // Progress for a URL that is not listed triggers a full reload from the DB
                        // instead of adding a row.
                        if (bean == null) {
                            getDownloadFile();
                            return;
                        }

                        bean.setPaused(false);
                        bean.setDownloadSpeed((int) speed);
                        bean.setDownloadProgress((int) progress);
                        bean.setDownloadedSize(downloadSize);
                        bean.setFileSize(totalSize);

                        // The row is found by its tag, which is the URL. A fresh ViewHolder wraps
                        // just that row, so only its progress is redrawn, without
                        // notifyDataSetChanged.
                        View rowView = downloadingListView.findViewWithTag(url);

                        DownloadingListViewAdapter.ViewHolder holder = mDownloadingAdapter.new ViewHolder(rowView);

                        holder.updateProgress(bean);
                        break;
                    case 9: //下载出错
                        int code = intent.getIntExtra("error_code", 0);
                        String error = intent.getStringExtra("error_info");
                        handleError(url, code, error);
                        break;
                    case 1: //下载完成
                        url = intent.getStringExtra("url");
                        DownloadFile completedBean = findDownloadingFileByUrl(url);

                        if (completedBean == null) {
                            return;
                        }
                        String realFileName = completedBean.getRealFileName();
                        File file = new File(StorageUtils.FILE_ROOT + realFileName);
                        // If the finished file is missing under its real name, the event is
                        // ignored and the item stays in the unfinished list.
                        if (!file.exists()) {
                            return;
                        }
                        mDownloadingFiles.remove(completedBean);
                        notifyDownloadingChanged();
                        completedBean.setFileSize(file.length());
                        completedBean.setDownloadTime(DateUtil.getNowTime("yyyy-MM-dd"));
                        // The record is marked complete in the DB, then the item moves to the top
                        // of the finished list, replacing any entry with the same URL and name.
                        downloadDB.complete(url, completedBean.getFileName());
                        addOrReplaceDownloadedFile(completedBean);
                        // A completed file whose extension is apk, ignoring case, is opened right
                        // away.
                        if (completedBean.getFileExt().equalsIgnoreCase("apk")) {
                            CommonUtil.openFile(DownloadActivity.this, file);
                        }
                        break;
                    case 3: //暂停成功
                        DownloadFile pauseBean = findDownloadingFileByUrl(url);

                        if (pauseBean == null) {
                            return;
                        }
                        // Only the flag and that row's view are updated; the adapter is not
                        // notified.
                        pauseBean.setPaused(true);
                        View pauseRowView = downloadingListView.findViewWithTag(url);

                        DownloadingListViewAdapter.ViewHolder pauseHolder = mDownloadingAdapter.new ViewHolder(pauseRowView);
                        pauseHolder.pause(pauseBean);

                        break;
                    case 8: //文件名更新
                        String name = intent.getStringExtra("name");
                        DownloadFile downloadFile = findDownloadingFileByUrl(url);
                        if (downloadFile != null) {
                            downloadFile.setFileName(name);
                            // The real file name is recomputed from the URL and the new name, so a
                            // later completion check looks for the file under the new name.
                            downloadFile.setRealFileName(DownloadTask.getRealFileName(url, name, DownloadTask.getNameExt(name)));
                        }
                        // The list is refreshed even when no item matches the URL.
                        notifyDownloadingChanged();
                        break;
                    case 6: //开始下载
                        //如果列表中已经有了该文件，则过滤
                        DownloadFile startFile = findDownloadingFileByUrl(url);
                        // A start event for a URL that is already listed is dropped, so repeated
                        // start broadcasts don't add duplicates.
                        if (startFile != null) {
                            return;
                        }

                        String startFileName = intent.getStringExtra("name");
                        boolean paused = intent.getBooleanExtra("is_paused", false);
                        long startDownloadSize = intent.getLongExtra("download_size", 0);
                        long startTotalSize = intent.getLongExtra("total_size", 0);

                        DownloadFile startBean = new DownloadFile();
                        startBean.setPaused(paused);
                        startBean.setFileUrl(url);
                        startBean.setRealFileName(DownloadTask.getRealFileName(url, startFileName, DownloadTask.getNameExt(startFileName)));
                        startBean.setFileName(startFileName);
                        startBean.setDownloadedSize(startDownloadSize);
                        startBean.setFileSize(startTotalSize);
                        // With a total size of 0, progress keeps its default; e.g. 300 of 1200
                        // bytes gives 25.
                        if (startTotalSize > 0) {
                            startBean.setDownloadProgress((int) (startDownloadSize * 100 / startTotalSize));
                        }
                        startBean.setFileExt(startFileName.substring(startFileName.lastIndexOf(".") + 1));
                        startBean.setDownloadTime(DateUtil.getNowTime("yyyy-MM-dd"));

                        // New downloads are inserted at index 0, so the newest appears on top.
                        addDownloadingFile(startBean);
                        mDownloadingText.setText(Html.fromHtml(String.format(DOWNLOADING, mDownloadingFiles.size())));
                        break;
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // When the network returns, only items flagged as paused by the network are
                // resumed, with code 5. Items the user paused were never flagged, so they stay
                // paused.
                if (NetUtil.isNetworkAvailable(DownloadActivity.this)) {

                    //so, we need start all
                    for (DownloadFile bean : mDownloadingFiles) {
                        if (bean.isPausedByNet()) {
                            bean.setPaused(false);
                            Intent intentReceived = DownloadService.getIntent(5, bean.getFileUrl(), null);
                            startService(intentReceived);
                        }
                    }
                } else {//pause all
                    // When the network is lost, every item not already paused is flagged as paused
                    // by the network, marked paused, and sent code 3.
                    for (DownloadFile bean : mDownloadingFiles) {
                        if (!bean.isPaused()) {
                            bean.setPausedByNet(true);
                            bean.setPaused(true);
                            Intent intentSend = DownloadService.getIntent(3, bean.getFileUrl(), null);
                            startService(intentSend);
                        }
                    }
                }
                notifyDownloadingChanged();
            }

        }

        private void handleError(String url, int code, String error) {
            // Codes 0 to 2 only show the error text as a toast. Code 3 means the file is already
            // complete, and any other code is ignored.
            switch (code) {
                case 0:
                case 1:
                case 2:
                    ToastUtil.getInstance().showToastBottom(DownloadActivity.this, error);
                    break;
                case 3: //文件已下载完成
                    // Handles an already-finished file like a normal completion: it moves to the
                    // top of the finished list and is marked complete in the DB, but an apk is not
                    // opened.
                    DownloadFile bean = findDownloadingFileByUrl(url);
                    if (bean == null) {
                        return;
                    }
                    String realFileName = bean.getRealFileName();
                    final File file = new File(StorageUtils.FILE_ROOT + realFileName);
                    if (!file.exists()) {
                        return;
                    }
                    mDownloadingFiles.remove(bean);
                    notifyDownloadingChanged();
                    bean.setFileSize(file.length());
                    bean.setDownloadTime(DateUtil.getNowTime("yyyy-MM-dd"));
                    addOrReplaceDownloadedFile(bean);
                    mDownloadedText.setText(Html.fromHtml(String.format(DOWNLOADED, mDownloadedFiles.size())));
                    downloadDB.complete(url, bean.getFileName());
                    break;
            }
        }
    }

    private DownloadFile findDownloadingFileByUrl(String url) {
        // Matches on URL only and returns the first hit, or null. A null url never matches,
        // because equals(null) is false.
        for (int i = 0; i < mDownloadingFiles.size(); ++i) {
            DownloadFile bean = mDownloadingFiles.get(i);
            if (bean.getFileUrl().equals(url)) {
                return bean;
            }
        }
        return null;
    }

    private void addDownloadingFile(DownloadFile bean) {
        // Inserts at the top and refreshes both the adapter and the header count.
        mDownloadingFiles.add(0, bean);
        notifyDownloadingChanged();
    }

    private DownloadFile findDownloadedFileByUrl(String url, String name) {
        for (int i = 0; i < mDownloadedFiles.size(); ++i) {
            DownloadFile bean = mDownloadedFiles.get(i);
            // Matches on both URL and name, so the same URL saved under a different name counts as
            // a separate entry.
            if (bean.getFileUrl().equals(url) && bean.getFileName().equals(name)) {
                return bean;
            }
        }
        return null;
    }

    private void addOrReplaceDownloadedFile(DownloadFile bean) {
        // Keeps at most one entry per URL and name pair, moving the newest to index 0.
        DownloadFile file = findDownloadedFileByUrl(bean.getFileUrl(), bean.getFileName());
        if (file != null) {
            mDownloadedFiles.remove(file);
        }
        mDownloadedFiles.add(0, bean);
        notifyDownloadedChanged();
    }

}
