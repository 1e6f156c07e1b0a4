/*
 * Downloads one URL on its own thread into a temporary file named from the URL's hash, then
 * renames it to a final name made by hashing the URL plus the file name. If the temporary file is
 * already there, the download resumes from its length with an HTTP Range header. run calls
 * download, which checks the completed-file records in DownloadDB and the existing final file to
 * pick a free "(n)" name, then checks the network and free space, connects, and passes the stream
 * to copy. Each write goes through an inner RandomAccessFile that updates the shared speed and
 * timing fields and calls publishProgress, which notifies the listener. onCancelled sets a flag
 * that copy and publishProgress check, and run then reports errorDownload instead of
 * finishDownload.
 */
package com.snail.jj.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.db.download.DownloadDB;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * 支持断点续传的下载线程
 *
 */
public class DownloadTask extends Thread {

    private static final String TAG = "DownloadTask";

    /**
     * Used both for the read array in copy and as the BufferedInputStream size.
     */
    private static final int BUFFER_SIZE = 1024 * 8;
    /**
     * 本地临时文件后缀
     */
    public static final String TEMP_SUFFIX = ".download";

    /**
     * Set only by the second constructor; when it is non-empty, an already completed URL whose
     * file exists is failed with a file-exists error instead of being saved under a new name.
     */
    private String baseKey;//跟踪每个url对应应用的位置
    private String url;//下载的URL
    private String fileName;//原始文件名称
    /**
     * The file on disk gets this hashed name, not fileName.
     */
    private String realName = null;//实际文件名称
    private String filePath;//存放位置
    private String ext;//文件后缀
    private File file;//存放文件句柄
    /**
     * Named only from the URL's hash, so a later task for the same URL and directory finds this
     * file and resumes it.
     */
    private File tempFile;//存放临时文件的句柄（文件名后缀为.download）
    private Throwable error = null;// 全局异常变量
    private RandomAccessFile outputStream;// 输出流对象
    private boolean interrupt = false;
    /**
     * Bytes already in the temporary file when this run started; downloadSize counts only bytes
     * written in this run.
     */
    private long previousFileSize = 0;// 之前完成的大小
    private long downloadSize = 0;// 当前完成的大小
    private long networkSpeed;// 下载速度
    private long previousTime;//上次更新时间
    /**
     * Milliseconds since the last speed sample; recomputed on every write.
     */
    private long totalTime;//从上次通知界面到此次通知时间的时间间隔
    /**
     * Expected full size including resumed bytes; forced to at least 1 when the server gives no
     * length.
     */
    private long totalSize = 0;
    private long downloadPercent = 0;
    private Context context;
    private DownloadTaskListener listener;//回调事件
    private DownloadDB downloadDB;//文件下载记录的数据库
    /**
     * Opened in download and set to null by copy's finally block, so run only disconnects it when
     * copy never ran.
     */
    HttpURLConnection http;//网络连接

    /**
     * 初始化操作
     *
     * @param context
     * @param aUrl
     * @param aFilePath
     * @param aFileName
     * @param listener
     */
    public DownloadTask(Context context, String aUrl, String aFilePath, String aFileName,DownloadTaskListener listener) {
        // Creates the target directory if needed, then derives the names; for fileName "a.pdf",
        // ext is ".pdf" and realName is the hash of url+"a.pdf" followed by ".pdf".
        this.url = aUrl;
        this.listener = listener;
        this.filePath = aFilePath;
        this.fileName = aFileName;
        File path = new File(this.filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        this.ext = getNameExt(this.fileName);
        this.realName = getRealFileName(this.url, this.fileName, this.ext);
        this.file = new File(path, this.realName);
        this.tempFile = new File(this.filePath, url.hashCode() + "" + TEMP_SUFFIX);
        this.context = context;
        this.downloadDB = new DownloadDB(context);
    }

    /**
     * 初始化操作
     *
     * @param context
     * @param aUrl
     * @param aFilePath
     * @param aFileName
     * @param aBaseKey
     * @param aListener
     */
    public DownloadTask(Context context, String aUrl, String aFilePath, String aFileName, String aBaseKey, DownloadTaskListener aListener) {
        // Same setup as the other constructor, plus the baseKey.
        this.url = aUrl;
        this.baseKey = aBaseKey;
        this.listener = aListener;
        this.filePath = aFilePath;
        this.fileName = aFileName;
        File path = new File(this.filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        this.ext = getNameExt(this.fileName);
        this.realName = getRealFileName(this.url, this.fileName, this.ext);
        this.file = new File(path, this.realName);
        this.tempFile = new File(this.filePath, url.hashCode() + "" + TEMP_SUFFIX);
        this.context = context;
        this.downloadDB = new DownloadDB(context);
    }

    public String getUrl() {
        return this.url;
    }
    public String getBaseKey() {
        return this.baseKey;
    }
    public String getFileName() {
        return this.fileName;
    }
    public String getRealFileName() {
        return this.realName;
    }
    public boolean isInterrupt() {
        return this.interrupt;
    }
    public long getDownloadPercent() {
        return this.downloadPercent;
    }
    public long getDownloadSize() {
        // Total bytes on disk: the resumed part plus what this run has written.
        return this.downloadSize + this.previousFileSize;
    }
    public long getTotalSize() {
        return this.totalSize;
    }
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    public long getDownloadSpeed() {
        return this.networkSpeed;
    }
    public long getTotalTime() {
        return this.totalTime;
    }
    public DownloadTaskListener getListener() {
        return this.listener;
    }

    @Override
    public void run() {
        super.run();
        // Stays -1 when download throws, which marks the run as failed below.
        long result = -1;
        try {
            result = this.download();
        } catch (DownloadException e) {
            e.printStackTrace();
            this.error = e;
        } catch (IOException e) {
            // IOExceptions are turned into the default DownloadException, so the listener always
            // gets a DownloadException here.
            this.error = new DownloadException(DownloadException.ERROR_CODE_DEFAULT);
        } finally {
            if (this.http != null) {
                this.http.disconnect();
            }
        }
        // The temporary file is renamed only when download returned a count, the task was not
        // cancelled and no error was stored; a cancelled task reaches errorDownload with a null
        // error.
        if ((result != -1) && !this.interrupt && error == null) {
            this.tempFile.renameTo(this.file);
            if (this.listener != null) {
                this.listener.finishDownload(this);
            }
        } else {
            if (this.listener != null) {
                this.listener.errorDownload(this, this.error);
            }
        }
    }

    /**
     * 设置下载进度
     */
    private void publishProgress(Integer... integers) {
        // Two arguments (0, total) announce the size; one argument is the bytes written in this
        // run.
        if (this.interrupt) return;
        if (integers.length > 1) {
            this.totalSize = integers[1];
            // A total of -1 is passed to the listener as an error.
            if ((this.totalSize == -1) && (this.listener != null)) {
                this.listener.errorDownload(this, this.error);
            }
        } else if (this.totalSize > 0L) {
            this.downloadSize = integers[0];
            this.downloadPercent = (this.downloadSize + this.previousFileSize) * 100L / this.totalSize;
            if (this.listener != null) {
                this.listener.updateProcess(this);
            }
        }
    }

    /**
     * Only sets the flag; copy stops before its next read.
     */
    public void onCancelled() {
    	this.interrupt = true;
    }

    /**
     * 计算文件备选名称
     */
    private void calculateName() {
        try {
            int point = this.fileName.lastIndexOf(".");
            if (point < 0) {
                point = this.fileName.length() - 1;
            }
            String prefix = this.fileName.substring(0, point);
            String nameExp = prefix + "\\(" + "(\\d+)" + "\\)" + this.ext;
            Pattern pattern = Pattern.compile(nameExp);
            Matcher matcher = pattern.matcher(this.fileName);
            int number = 1;
            if (matcher.find()) {
                number = Integer.parseInt(matcher.group(1));
            }
            String nameFormat = prefix + "(%d)" + this.ext;
            this.fileName = String.format(nameFormat, number);
            this.realName = getRealFileName(this.url, this.fileName, this.ext);
            this.file = new File(this.filePath, this.realName);
            // Existence is checked on the hashed realName, not on the readable fileName.
            while (this.file.exists()) {
                number++;
                this.fileName = String.format(nameFormat, number);
                this.realName = getRealFileName(this.url, this.fileName, this.ext);
                this.file = new File(this.filePath, this.realName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件名后缀
     * @param fileName
     * @return
     */
    public static String getNameExt(String fileName) {
        // Takes the text from the last dot, including the dot, so "a.tar.gz" gives ".gz"; a name
        // with no dot gives "".
        String ext = "";
        int point = fileName.lastIndexOf(".");
        if (point >= 0) {
            ext = fileName.substring(point);//获取后缀 包括.号
        }
        return ext;
    }

    /**
     * 获取存在本地file的原始命名
     *
     * @param fileUrl
     * @param fileName
     * @param ext
     * @return
     */
    public static String getRealFileName(String fileUrl, String fileName, String ext) {
        // The same URL and name always map to the same file; the same name from another URL maps
        // to a different file.
        String name = fileUrl + fileName;
        name = name.hashCode() + "";
        name += ext;
        return name;
    }

    private long download() throws DownloadException, IOException {
        Logger.i(TAG, "--url = " + this.url);
        boolean isContains = false;
        // isContains becomes true when this URL is among the completed download records.
        for (Map<String, Object> urlMap : downloadDB.findCompletedFiles()) {
            String tempUrl = (String) urlMap.get("url");
            if (this.url.equals(tempUrl)) {
                isContains = true;
                break;
            }
        }
        // Four cases on (URL recorded complete, final file exists); only the cases where the file
        // exists change the name.
        if (isContains && this.file.exists()) {//url已下载并且文件已存在，则另存为
            Logger.e(TAG, "url已下载+文件存在");
            // Background downloads are marked complete and end with the file-exists error instead
            // of downloading again.
            if (!TextUtils.isEmpty(baseKey)) {//后台下载的文件
                this.downloadDB.complete(this.url,this.fileName);
                throw new DownloadException(DownloadException.ERROR_CODE_FILE_EXISTS);
            }
            calculateName();
            // Broadcasts the new fileName with state code 8 so receivers learn the changed name.
            Intent intent = DownloadIntents.broadDownloadState(8, this.url,this.fileName,this.baseKey);
            MyApplication.getInstance().sendBroadcast(intent);
        } else if (isContains && !this.file.exists()) {//url已下载但文件不存在
            Logger.e(TAG, "url已下载+文件不存在");
        } else if (!isContains && this.file.exists()) {// url没下但文件存在，则另存为
            calculateName();
            Intent intent = DownloadIntents.broadDownloadState(8, this.url,this.fileName,this.baseKey);
            MyApplication.getInstance().sendBroadcast(intent);
            Logger.e(TAG, "url未下载+文件存在");
        } else {// url没下但文件也不存在，则正常下载
            Logger.e(TAG, "url未下载+文件不存在");
        }
        // Fails early with the network error code when no network is available.
        if (!NetUtil.isNetworkAvailable(this.context)) {
            throw new DownloadException(DownloadException.ERROR_CODE_NETWORK);
        }
        URL url = new URL(this.url);
        // The scheme test ignores case; https URLs are opened as HttpsURLConnection.
        if (this.url.toLowerCase().startsWith("https")) {
            this.http = (HttpsURLConnection) url.openConnection();
        } else {
            this.http = (HttpURLConnection) url.openConnection();
        }
        this.http.setRequestMethod("GET");
        this.http.setRequestProperty("Connection", "Keep-Alive");
        // Asking for identity encoding keeps the content length and Range offsets in raw bytes
        // rather than compressed ones.
        this.http.setRequestProperty("Accept-Encoding", "identity");

        // "bytes=N-" asks for everything from offset N, where N is the temporary file's length.
        if (this.tempFile.exists()) {
            // 断点续传必须的
            this.http.setRequestProperty("Range", "bytes=" + this.tempFile.length() + "-");
            Logger.i(TAG, "tempFile.length() = " + this.tempFile.length());
            this.previousFileSize = this.tempFile.length();
        }
        this.http.connect();
        int code = this.http.getResponseCode();
        Logger.i(TAG, "--code = " + code);
        if ((code == HttpURLConnection.HTTP_PARTIAL) || (code == HttpURLConnection.HTTP_OK)) {
            // A 200 reply to a Range request means the whole body is coming, so the partial file
            // is dropped and counting starts from zero.
            if ((code == HttpURLConnection.HTTP_OK) && (this.previousFileSize > 0L)) {
                this.tempFile.delete();
                this.previousFileSize = 0;
            }
            // getContentLength returns -1 when unknown, hence the clamp; with 4000 bytes resumed
            // and 6000 remaining, the total becomes 10000.
            this.totalSize = this.http.getContentLength();
            if (this.totalSize <= 0L) {
                this.totalSize = 1L;
            }

            this.totalSize += this.previousFileSize;
            // preDownload fires only on a fresh start, when no temporary file exists.
            if (!this.tempFile.exists() && this.listener != null) {
                this.listener.preDownload(this);//预下载回调
            }
            long storage = StorageUtils.getAvailableStorage();
            Logger.i(TAG, "totalSize = " + this.totalSize);
            // Compares the bytes still needed with the free space under the external storage root.
            if ((this.totalSize - this.tempFile.length()) > storage) {
                throw new DownloadException(DownloadException.ERROR_CODE_NO_MEMORY);
            } else {
                // "rw" creates the file or opens it as it is; copy then seeks to its end so new
                // bytes are appended.
                this.outputStream = new ProgressReportingRandomAccessFile(this.tempFile,"rw");
                publishProgress(0, (int) this.totalSize);
                // Starts the timer that the speed sampling in write measures from.
                this.previousTime = System.currentTimeMillis();
                return copy(this.http.getInputStream(), this.outputStream);
            }
        } else if (code == 416) {
            this.tempFile.delete();
            this.downloadDB.delete(this.url, this.fileName);
        }
        throw new DownloadException(DownloadException.ERROR_CODE_DEFAULT);
    }

    /**
     * Appends the stream to the end of out until EOF or cancellation, and fails if the network
     * drops after a chunk. Returns the bytes copied in this run, or -1 for a null argument. The
     * finally block closes the connection and streams and clears http.
     */
    public int copy(InputStream input, RandomAccessFile out) throws DownloadException, IOException {
        if ((input == null) || (out == null)) {
            return -1;
        }
        int count = 0, n = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        try {
            // Seeking to the end keeps the resumed bytes and writes after them.
            out.seek(out.length());
            while ((!this.interrupt)) {
                n = in.read(buffer, 0, BUFFER_SIZE);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                count += n;
                if (!NetUtil.isNetworkAvailable(this.context)) {
                    throw new DownloadException(DownloadException.ERROR_CODE_NETWORK);
                }
            }
        } finally {
            this.http.disconnect();
            this.http = null;
            out.close();
            in.close();
            input.close();
        }
        return count;
    }

    /**
     * 实测每秒速度
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        /**
         * progress is the cumulative bytes written in this run; recordLength is the bytes since
         * the last speed sample.
         */
        private int progress = 0;
        private long recordLength = 0;

        public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }
        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            this.recordLength += count;
            long currentTime = System.currentTimeMillis();//当前的时间
            totalTime = (currentTime - previousTime);//获取前一次到此次的时间差
            // Speed in KB/s: 512000 bytes over 500 ms gives 512000*1000/(500*1024) = 1000.
            if (totalTime > 300) {//时间差大于0.3s记录一次，防止过快调用
                networkSpeed = this.recordLength * 1000L / (totalTime * 1024L);//算出此时的网络速度
                previousTime = currentTime;//记录当前时间
                this.recordLength = 0;//记录长度清0
            }
            // Passing one cumulative value makes publishProgress store it as downloadSize.
            this.progress += count;
            // 调用publishProgress公布进度
            publishProgress(this.progress);
        }
    }

}
