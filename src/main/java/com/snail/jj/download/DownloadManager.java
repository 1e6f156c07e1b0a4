/*
 * Coordinates file downloads across three collections: a waiting queue, a list of running tasks
 * and a list of paused tasks. Their records are kept in DownloadDB and their state changes are
 * announced as broadcast intents. The manager is itself a thread whose run loop takes tasks from
 * the queue, with at most five running at once, and starts them, while public methods move tasks
 * between the collections under the manager's lock. Each task's listener, built in
 * newDownloadTask, broadcasts progress, inserts a database row before downloading, and removes the
 * task from the running list when it finishes or fails. addTask starts the thread itself when it
 * is not alive.
 */
package com.snail.jj.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.db.download.DownloadDB;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.OADownloadEvent;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务管理器。
 */
public class DownloadManager extends Thread {

    /**
     * 最大下载线程数
     */
    private static final int MAX_DOWNLOAD_THREAD_COUNT = 5;
    /**
     * 最大任务数
     */
    private static final int MAX_TASK_COUNT = (1 << 30);

    /**
     * 正在下载中的任务集合
     */
    private List<DownloadTask> mDownloadingTasks;

    /**
     * 下载任务队列
     */
    private TaskQueue mTaskQueue;

    /**
     * 暂停的任务集合
     */
    private List<DownloadTask> mPausingTasks;
    /**
     * Static, so each new manager replaces it with a fresh five-thread pool.
     */
    private static ExecutorService EXECUTOR;
    /**
     * Loop condition for both run and TaskQueue.poll; clearing it ends both loops.
     */
    private Boolean isRunning = false;
    private Context mContext = null;
    /**
     * Holds a row per download; checkUncompleteTasks reads the unfinished rows back to rebuild
     * paused tasks.
     */
    private DownloadDB db;

    public DownloadManager(Context context) {
        mContext = context;
        mTaskQueue = new TaskQueue();
        mDownloadingTasks = new ArrayList<>();
        mPausingTasks = new ArrayList<>();
        db = new DownloadDB(context);
        // 最大允许同时执行5个线程
        EXECUTOR = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREAD_COUNT);
        try {
            // A failure to create the storage directory is only printed, and construction
            // continues.
            StorageUtils.mkdir();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启下载任务管理器，会调用{@link #checkUncompleteTasks}检查数据库中没有下载完成的文件
     */
    public void startManage(){
        // The flag must be true before start(), otherwise run's loop would exit at once.
        isRunning = true;
        start();
        //检查数据库是否有未完成的任务
        checkUncompleteTasks();
    }

    /**
     * 关闭下载任务管理器，会调用{@link #pauseAllTask}暂停所有下载中的任务
     */
    public void close() {
        // Clearing the flag makes poll return null; interrupt wakes a thread waiting inside poll
        // so it sees the flag right away instead of after its timeout.
        isRunning = false;
        pauseAllTask();
        interrupt();
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 运行期间不断从等待队列取出任务并开始下载
     */
    @Override
    public void run() {
        super.run();
        // poll blocks until a slot is free and a task is queued, and returns null once close has
        // cleared isRunning.
        while (isRunning) {
            // Polling under the manager's lock lets poll's wait release it for other callers, and
            // makes adding to the running list and starting the task one step as seen by pause and
            // delete.
            synchronized (this) {
                DownloadTask task = mTaskQueue.poll();
                if (task == null) {
                    // Null means the manager was closed, so the thread ends.
                    break;
                }
                mDownloadingTasks.add(task);
                task.start();
            }
        }
    }

    /**
     * 添加下载任务。
     * @param url 下载地址
     * @param name 新文件名
     * @param key baseKey，为空时下载到默认目录
     */
    public void addTask(final String url, final String name, final String key) {
        // Each failed check shows a toast or writes a log line and returns without queuing
        // anything.
        if (!StorageUtils.isSDCardPresent()) {
            ToastUtil.getInstance().showToastBottom(mContext, R.string.system_err_no_card);
            return;
        }

        if (!StorageUtils.isSdCardWrittenable()) {
            ToastUtil.getInstance().showToastBottom(mContext, R.string.system_card_read_err);
            return;
        }

        // The cap counts queued, running and paused tasks together.
        if (getTotalTaskCount() >= MAX_TASK_COUNT) {
            Log.i("DownloadManager", MyApplication.getInstance().getResources().getString(R.string.system_thread_full));
            return;
        }

        try {
            // A failure while building the task is only printed; the caller gets no signal.
            addTask(newDownloadTask(url, name, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加到下载任务队列。
     * @param task 任务
     */
    private synchronized void addTask(DownloadTask task) {
        // The add is broadcast as not paused before queuing, so receivers learn of the task while
        // it still waits for a free slot.
        broadcastAddTask(task, false);
        mTaskQueue.offer(task);
        // Starts the worker thread on demand on the first add.
        if (!isAlive()) {
            startManage();
        }
    }

    /**
     * 发送广播通知开始下载任务。
     * @param task 任务
     * @param isPaused 是否为暂停状态的任务
     */
    private void broadcastAddTask(DownloadTask task, boolean isPaused) {
        // A zero total size is filled in from the database row for this url and file name, so the
        // broadcast can show the expected size.
        if (task.getTotalSize() == 0) {
            long totalSize = this.db.findSizeByUrl(task.getUrl(), task.getFileName());
            task.setTotalSize(totalSize);
        }

        Intent intent = DownloadIntents.broadDownloadState(
                6, task.getUrl(), task.getFileName(), task.getBaseKey());

        intent.putExtra("is_paused", isPaused);
        intent.putExtra("total_size", task.getTotalSize());
        // A partial download lives under FILE_ROOT, named by the url's hashCode plus ".download";
        // its current length is reported as the bytes already downloaded.
        File file = new File(StorageUtils.FILE_ROOT + task.getUrl().hashCode() + ".download");
        if (file.exists()) {
            intent.putExtra("download_size", file.length());
        }

        mContext.sendBroadcast(intent);
    }

    /**
     * 清空暂停队列，并重新检查数据库中未完成的任务。
     */
    public synchronized void reBroadcastAddAllTask() {
        for (int i = 0; i < mDownloadingTasks.size(); i++) {
            DownloadTask task = mDownloadingTasks.get(i);
        }
        for (int i = 0; i < mTaskQueue.size(); i++) {
            DownloadTask task = mTaskQueue.get(i);
        }
        for (int i = 0; i < mPausingTasks.size(); i++) {
            DownloadTask task = mPausingTasks.get(i);
        }

        // Emptying the paused list first stops checkUncompleteTasks from adding a second copy of
        // each unfinished download it rebuilds from the database.
        mPausingTasks.clear();

        checkUncompleteTasks();
    }

    /**
     * 判断是否当前的队列中有此任务，此方法会判断 正在下载和等待下载的任务
     * @param url 下载地址
     * @return true代表存在，false反之
     */
    public synchronized boolean hasTask(String url) {
        // Paused tasks are not searched, so a url that is only paused gives false.
        for (int i = 0; i < mDownloadingTasks.size(); i++) {
            if (mDownloadingTasks.get(i).getUrl().equals(url)) {
                return true;
            }
        }

        for (int i = 0; i < mTaskQueue.size(); i++) {
            if (mTaskQueue.get(i).getUrl().equals(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取队列任务个数。
     * @return 任务集合的长度
     */
    public int getQueueTaskCount() {
        return mTaskQueue.size();
    }

    /**
     * 获取下载中的任务个数。
     * @return 下载任务集合的长度
     */
    public int getDownloadingTaskCount() {
        return mDownloadingTasks.size();
    }

    /**
     * 获取暂停中的任务个数。
     * @return 暂停的任务集合的长度
     */
    public int getPausingTaskCount() {
        return mPausingTasks.size();
    }

    /**
     * 获取下载任务总数。
     * @return mDownloadingTasks.size() + mTaskQueue.size() + mPausingTasks.size()
     */
    public int getTotalTaskCount() {
        return getQueueTaskCount() + getDownloadingTaskCount() + getPausingTaskCount();
    }

    /**
     * 检查数据库中没有下载完全的文件
     */
    public synchronized void checkUncompleteTasks() {
        List<Map<String, Object>> uncompletedFiles = this.db.findUnCompletedFiles();
        if (uncompletedFiles.size() >= 0) {
            for (int i = 0; i < uncompletedFiles.size(); i++) {
                Map<String, Object> file = uncompletedFiles.get(i);
                String url = (String) file.get("url");
                String fileName = (String) file.get("name");
                String baseKey = (String) file.get("baseKey");
                long size = ((Long) file.get("size")).longValue();
                // Rows missing a url or file name are skipped. Every other row becomes a paused
                // task, broadcast with is_paused true, so unfinished downloads show as paused
                // rather than resuming by themselves.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
                    try {
                        final DownloadTask downloadTask = newDownloadTask(url, fileName, baseKey);
                        downloadTask.setTotalSize(size);
                        mPausingTasks.add(downloadTask);
                        broadcastAddTask(downloadTask, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 暂停下载。
     * @param url 下载地址
     */
    public synchronized void pauseTask(String url) {
        // Only running tasks are affected; a url that is queued or already paused is left alone.
        for (int i = 0; i < mDownloadingTasks.size(); i++) {
            DownloadTask task = mDownloadingTasks.get(i);
            if ((task != null) && (task.getUrl().equals(url)))
                pauseTask(task);
        }
    }

    /**
     * 暂停所有下载中的任务。
     */
    public synchronized void pauseAllTask() {
        // Queued tasks have not started, so they move to the paused list as they are, without
        // being cancelled or rebuilt.
        while (mTaskQueue.size() > 0) {
            DownloadTask task = mTaskQueue.get(0);
            mTaskQueue.remove(task);
            mPausingTasks.add(task);
        }

        // pauseTask 会从下载集合中移除任务，因此倒序遍历
        for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
            DownloadTask task = mDownloadingTasks.get(i);
            if (task != null)
                pauseTask(task);
        }
    }

    /**
     * 删除文件。
     * @param url 下载地址
     * @param fileName 文件名
     */
    public synchronized void deleteTask(String url, String fileName) {
        // Pausing first cancels a running task, and pauseTask adds a fresh copy to mPausingTasks,
        // which the third loop below then removes.
        pauseTask(url);
        DownloadTask task = null;
        DownloadTask deleted = null;
        for (int i = 0; i < mDownloadingTasks.size(); i++) {
            task = mDownloadingTasks.get(i);
            if ((task != null) && (task.getUrl().equals(url))){
                mDownloadingTasks.remove(task);
                deleted = task;
            }
        }

        for (int i = 0; i < mTaskQueue.size(); i++) {
            task = mTaskQueue.get(i);
            if ((task != null) && (task.getUrl().equals(url))){
                mTaskQueue.remove(task);
                deleted = task;
            }
        }

        for (int i = 0; i < mPausingTasks.size(); i++) {
            task = mPausingTasks.get(i);
            if ((task != null) && (task.getUrl().equals(url))){
                mPausingTasks.remove(task);
                deleted = task;
            }
        }

        // If the url was in none of the collections, nothing on disk or in the database is
        // touched.
        if (deleted == null) {
            return;
        }

        File file = new File(StorageUtils.FILE_ROOT + fileName);
        if (file.exists()){
            file.delete();
        }

        // Removes the partial file with the same hashCode-based name that broadcastAddTask
        // measures.
        File tempFile = new File(StorageUtils.FILE_ROOT + url.hashCode() + ".download");
        if (tempFile.exists()) {
            tempFile.delete();
        }

        // The row is deleted using the file name stored on the task, not the fileName argument.
        this.db.delete(url, deleted.getFileName());
    }

    /**
     * 继续下载任务。
     * @param url 下载的地址
     */
    public synchronized void continueTask(String url) {
        // Matching paused tasks go back onto the queue, where the run loop takes them once a slot
        // is free.
        for (int i = 0; i < mPausingTasks.size(); i++) {
            DownloadTask task = mPausingTasks.get(i);
            if ((task != null) && (task.getUrl().equals(url)))
                continueTask(task);
        }
    }

    /**
     * 获取暂停的任务。
     * @param url 下载地址
     * @param baseKey baseKey
     * @return 地址和baseKey都匹配的暂停任务，不存在时返回null
     */
    public synchronized DownloadTask getPauseTask(String url, String baseKey) {
        for (int i = 0; i < mPausingTasks.size(); i++) {
            DownloadTask task = mPausingTasks.get(i);
            if ((task != null) && (task.getUrl().equals(url)) && task.getBaseKey().equals(baseKey))
                return task;
        }

        return null;
    }

    /**
     * 暂停下载。
     * @param task 任务
     */
    public synchronized void pauseTask(DownloadTask task) {
        if (task != null) {
            // Cancels the running download, then puts a newly built task for the same url, name
            // and key into mPausingTasks, so a later continue queues a new task object rather than
            // the cancelled one.
            task.onCancelled();

            String url = task.getUrl();
            String fileName = task.getFileName();
            String baseKey = task.getBaseKey();
            try {
                mDownloadingTasks.remove(task);

                Intent intent = DownloadIntents.broadDownloadState(
                        3, task.getUrl(), task.getFileName(), task.getBaseKey());
                mContext.sendBroadcast(intent);

                DownloadTask newTask = newDownloadTask(url, fileName, baseKey);

                mPausingTasks.add(newTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 继续下载
     * @param task 任务
     */
    public synchronized void continueTask(DownloadTask task) {
        // No notify is sent, so a poll that is waiting may only see this task when its one-second
        // wait times out.
        if (task != null) {
            mPausingTasks.remove(task);
            mTaskQueue.offer(task);
        }
    }

    /**
     * 完成下载任务。
     * @param task 任务
     */
    public synchronized void completeTask(DownloadTask task) {
        // Downloads without a baseKey keep their row, marked complete; for those with a baseKey
        // the row is removed instead.
        if (TextUtils.isEmpty(task.getBaseKey())) {
            this.db.complete(task.getUrl(), task.getFileName());
        } else {
            this.db.delete(task.getUrl(), task.getFileName());
        }

        // The completion broadcast is sent only if the task is still in the running list, so a
        // task already removed by pause or delete finishes without it.
        if (mDownloadingTasks.contains(task)) {
            mDownloadingTasks.remove(task);
            Intent intent = DownloadIntents.broadDownloadState(
                    1, task.getUrl(), task.getFileName(), task.getBaseKey());
            mContext.sendBroadcast(intent);
        }

        // Also drops any queued task with the same url, since that file is now complete.
        for (int i = 0; i < mTaskQueue.size(); i++) {
            DownloadTask aTask = mTaskQueue.get(i);
            if ((aTask != null) && (aTask.getUrl().equals(task.getUrl())))
                mTaskQueue.remove(aTask);
        }
    }

    /**
     * Builds a task whose listener routes its events back into this manager. An empty key
     * downloads into StorageUtils.FILE_ROOT, and any other key downloads into
     * Constants.Files.APP_FILES_PATH with the key stored on the task.
     */
    private DownloadTask newDownloadTask(final String url, final String name, final String key) throws Exception {
        DownloadTaskListener listener = new DownloadTaskListener() {

            @Override
            public void updateProcess(DownloadTask task) {
                Intent intent = DownloadIntents.broadDownloadState(
                        0, task.getUrl(), task.getFileName(), task.getBaseKey());
                intent.putExtra("process_speed", task.getDownloadSpeed());
                intent.putExtra("download_size", task.getDownloadSize());
                intent.putExtra("total_size", task.getTotalSize());
                intent.putExtra("process_progress", task.getDownloadPercent());
                mContext.sendBroadcast(intent);
            }

            @Override
            public void preDownload(DownloadTask task) {
                // Takes the manager's lock so the position it reads matches the running list while
                // other methods change it.
                synchronized (DownloadManager.this) {
                    int position = mDownloadingTasks.indexOf(task);
                    db.insert(task.getUrl(), task.getFileName(), position, task.getTotalSize(), task.getBaseKey(), task.getRealFileName());
                }
            }

            @Override
            public void finishDownload(DownloadTask task) {
                // Takes the manager's lock through completeTask. An OADownloadEvent(false) is then
                // posted only for downloads without a baseKey.
                completeTask(task);
                if (TextUtils.isEmpty(task.getBaseKey()))
                    BusProvider.getInstance().post(new OADownloadEvent(false));
            }

            @Override
            public void errorDownload(DownloadTask task, Throwable error) {
                // Only DownloadException errors are broadcast, with their code and message; any
                // other error just removes the task without a broadcast.
                if ((error instanceof DownloadException)) {
                    Intent intent = DownloadIntents.broadDownloadState(
                            9, task.getUrl(), task.getFileName(), task.getBaseKey());
                    DownloadException e = (DownloadException) error;
                    intent.putExtra("error_code", e.getErrorCode());
                    intent.putExtra("error_info", e.getErrorMessage());
                    mContext.sendBroadcast(intent);
                }

                // The failed task is dropped from the running list and the queue without going to
                // the paused list, and its database row is left as it is.
                synchronized (DownloadManager.this) {
                    mDownloadingTasks.remove(task);
                    mTaskQueue.remove(task);
                }
            }

        };

        if (TextUtils.isEmpty(key)) {
            return new DownloadTask(mContext, url, StorageUtils.FILE_ROOT, name, listener);
        } else {
            return new DownloadTask(mContext, url, Constants.Files.APP_FILES_PATH, name, key, listener);
        }
    }

    /**
     * 实现下载任务排队等待的队列。
     */
    private class TaskQueue {

        private Queue<DownloadTask> taskQueue;

        /**
         * 初始化，创建一个LinkedList
         */
        public TaskQueue(){
            taskQueue = new LinkedList<DownloadTask>();
        }

        /**
         * 插入数据
         * @param task 任务
         */
        public void offer(DownloadTask task) {
            taskQueue.offer(task);
        }

        /**
         * 取出数据。
         * @return 此队列的头；队列为空或下载数已满时会一直等待，管理器关闭后返回null
         */
        public DownloadTask poll(){
            // Hands out the head only while fewer than five tasks are running; for example, with
            // five running, a queued task waits until one finishes, fails or is paused.
            while(isRunning){
                //下载任务的个数小于最大允许的下载的线程数时才不会在此循环。
                if (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
                    DownloadTask task = taskQueue.poll();
                    if (null != task) {
                        return task;
                    }
                }

                try {
                    //每隔1s循环执行一次该循环体，等待时放开管理器的锁
                    DownloadManager.this.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public DownloadTask get(int position){
            // Positions past the end return null instead of throwing, but a negative position
            // still reaches LinkedList.get and throws.
            if(position >= size()){
                return null;
            }
            // The cast relies on the queue being the LinkedList created in the constructor.
            return ((LinkedList<DownloadTask>)taskQueue).get(position);
        }

        public int size(){
            return taskQueue.size();
        }

        public boolean remove(int position){

            // For an out-of-range position get returns null, and removing null finds nothing
            // unless a null was queued.
            return taskQueue.remove(get(position));
        }

        public boolean remove(DownloadTask task){

            return taskQueue.remove(task);
        }
    }
}
