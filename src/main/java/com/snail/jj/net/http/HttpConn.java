/*
 * Uploads one local file to a server as a series of 10 MiB multipart/form-data requests over
 * HttpURLConnection, and can resume after failure. httpConn splits the file into chunks, reads the
 * chunk to start from out of SpUserUtils under the result's base key, and calls uploadTask for
 * each chunk, with up to five attempts per chunk. uploadTask opens the connection and has
 * write2OutputStream stream the form parts and the current chunk. It then parses the JSON reply
 * with Gson into the entity's result class. The fields conn, mCancel, chunkIndex and mHttpEntity
 * are shared across these calls, so cancel() can stop an upload that another thread is running.
 */
package com.snail.jj.net.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.jj.base.AppUrl;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.ParamPost;
import com.snail.jj.net.http.bean.request.RequestBase;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.net.http.bean.result.ResultBase;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * HttpConnection
 *
 */
public class HttpConn {
    private static final String TAG = "HttpConn";
    public static final String ENCODE_UTF8 = "UTF-8";
    /**
     * Multipart delimiter: each part opens with "--" plus this value and CRLF, and the body closes
     * with "--" plus END_BOUNDARY.
     */
    public static final String BOUNDARY = "----------" + "woniuyidongsnailoashenjie3boundary";
    private static final String BOUNDARYSTR = "woniuyidongsnailoashenjie3boundary";
    /**
     * Already carries the closing "--" and CRLF, so callers only prepend the leading "--".
     */
    private static final String END_BOUNDARY = BOUNDARY + "--" + "\r\n";
    /**
     * Caps the attempts per chunk in httpConn and the response-code retries in fetchResult.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * Copy buffer size, 4096 bytes, returned by calculateBufferSize.
     */
    private static final int BUFFER_SIZE = 1024 * 4;
    private Gson mGson = new Gson();

    private HttpEntity mHttpEntity;//发送任务
    /**
     * Kept as a field so that cancel() can disconnect the request in flight from another thread.
     */
    private HttpURLConnection conn = null;
    private boolean mCancel;
    /**
     * One-based, so the byte offset of chunk n is (n - 1) * BLOCK_LENGTH; chunk 1 starts at offset
     * 0.
     */
    private int chunkIndex = 1;//第几块文件,从1开始
    private int chunkCount;//文件总块数

    /**
     * 分块每块的长度
     */
    private final int BLOCK_LENGTH = 10 * 1024 * 1024;

    public HttpConn() {

    }

    public void conn(HttpEntity entity) {
        // Passes a null listener; write2OutputStream catches and logs the exception raised when it
        // reports progress to it.
        conn(entity, null);
    }

    public void conn(HttpEntity entity, HttpProgressListener listener) {
        httpConn(entity, listener);
    }

    /**
     * 获取响应码
     */
    private int fetchResult(HttpURLConnection conn) {
        return fetchResult(conn, 0);
    }

    /**
     * Returns -1 when getResponseCode throws, which uploadTask treats as a non-200 failure.
     */
    private int fetchResult(HttpURLConnection conn, int retryCount) {
        int response = -1;

        try {
            response = conn.getResponseCode();
        } catch (IOException e) {
            if (retryCount < MAX_RETRIES) {
                fetchResult(conn, retryCount + 1);
            } else {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * 发布任务进行网络连接
     *
     * @param entity
     * @param listener
     */
    public void httpConn(HttpEntity entity, HttpProgressListener listener) {
        // Clears any earlier cancel so that a reused instance can upload again.
        mCancel = false;
        String baseKey = entity.getResult().getBaseKey();
        // Precondition: the request must be a RequestUpload and its first parameter must hold the
        // path of the file to send.
        RequestUpload request = (RequestUpload) entity.getRequest();
        request.sign = baseKey;
        List<ParamPost> list = request.getParameter();
        String filePath = list.get(0).getValue();
        File entity2UploadFile = new File(filePath);
        //计算文件总块数
        long file2UploadSize = entity2UploadFile.length();
        // Ceiling division. A 25 MiB file gives 26214400 / 10485760 = 2 with a remainder, so 3
        // chunks. A zero-length file gives 0 chunks, so the loop is skipped and the saved key is
        // removed without sending anything.
        if (file2UploadSize % BLOCK_LENGTH == 0) {
            chunkCount = (int) (file2UploadSize / BLOCK_LENGTH);
        } else {
            chunkCount = (int) (file2UploadSize / BLOCK_LENGTH) + 1;
        }

        //设置起始上传块号
        chunkIndex = (int) SpUserUtils.getInstance().get(baseKey, 1);
        Logger.i(TAG, "chunck = " + chunkIndex);

        mHttpEntity = entity;//保留当前发送任务
        while (chunkIndex <= chunkCount) {
            //设置上传块偏移量
            ((RequestUpload) mHttpEntity.getRequest()).start = (chunkIndex - 1L) * BLOCK_LENGTH;
            boolean result = false;

            // Up to five attempts per chunk, with a one-second pause before each retry; a cancel
            // stops further attempts.
            for (int count = 0; count < MAX_RETRIES && !result && !isCancel(); count++) {
                if (count > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                result = uploadTask(mHttpEntity, listener);
            }
            if (result) {
                chunkIndex++;//如果当前块上传成功
                // Saving the next index after every chunk lets a later call skip chunks the server
                // has already accepted.
                SpUserUtils.getInstance().put(baseKey, chunkIndex, true);
            } else {
                // On failure or cancel the same index is stored unchanged, so the next call
                // retries this chunk rather than starting over.
                SpUserUtils.getInstance().put(baseKey, chunkIndex, true);
                return;
            }
        }

        // The saved index is dropped only after every chunk has succeeded.
        SpUserUtils.getInstance().remove(baseKey, true);
    }

    /**
     * 上传文件
     *
     * @param entity
     * @param listener
     */
    private boolean uploadTask(HttpEntity entity, HttpProgressListener listener) {
        boolean result = false;
        ResultBase result_entity = entity.getResult();
        RequestBase request = entity.getRequest();
        String uploadUrl = request.getUrl();

        // A missing URL fails the attempt at once, with state -1 and code -2, and no connection is
        // opened.
        if (uploadUrl == null || uploadUrl.length() == 0) {
            result_entity.setState("-1");
            result_entity.setCode("-2");
            result_entity.setDesc(Constants.ServerCode.CODE_ERROR_2_DESC);
            return result;
        }

        HttpMethod method = request.getMethod();
        entity.setTaskStartMilli(System.currentTimeMillis());

        // A process-wide property, so it also turns off keep-alive for every later
        // HttpURLConnection in the app.
        System.setProperty("http.keepAlive", "false");
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            URL url = new URL(uploadUrl);
            Logger.i(TAG, "url = " + uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod(HttpMethod.getHttpMethodString(method));
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Encoding", "identity");

            //取消上传图片文件, 中途中断请求
            if (isCancel()) {
                return result;
            }

            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                    + BOUNDARY);

            int contextlength = 0;
            // Used only as the progress denominator in write2OutputStream; it is not sent as a
            // Content-Length.
            contextlength = caculateTotalSize(request.getParameter());

            conn.setDoOutput(true);
            outputStream = conn.getOutputStream();

            write2OutputStream(outputStream, contextlength, entity, listener);

            conn.connect();

            String tmpJsonResult = "";

            //取消上传图片文件, 中途中断请求
            if (isCancel()) {
                return result;
            }

            // Opening the output stream has already connected, so this is where the reply is first
            // waited for.
            int returnCode = fetchResult(conn);
            result_entity.setHttpCode(returnCode);

            if (returnCode == 200) {// success
                inputStream = conn.getInputStream();
                tmpJsonResult = StreamUtils
                        .InputStreamTOString(inputStream, ENCODE_UTF8);

                Logger.i(TAG, "-----http result = " + tmpJsonResult);
                result_entity.setJsonResult(tmpJsonResult);

                // An empty 200 body leaves the result false, so httpConn retries the chunk.
                if (!TextUtils.isEmpty(tmpJsonResult)) {
                    Class<? extends ResultBase> result_data = result_entity.getClass();
                    // Gson builds a new object of the entity's own result class. The HTTP code,
                    // raw JSON and base key are copied onto it because they are not part of the
                    // parsed body, and the object then replaces the entity's result.
                    ResultBase mResultBase = mGson.fromJson(tmpJsonResult, result_data);
                    mResultBase.setHttpCode(result_entity.getHttpCode());
                    mResultBase.setJsonResult(result_entity.getJsonResult());
                    mResultBase.setBaseKey(result_entity.getBaseKey());
                    entity.setResult(mResultBase);
                    // Success depends on the state the server reports in the JSON, not only on the
                    // HTTP 200.
                    result = mResultBase.isStateSuccessed();
                }
            } else {// fail
                // fetch network error
                result_entity.setCode("-1");
                result_entity
                        .setDesc(Constants.ServerCode.CODE_ERROR_1_DESC);
            }

            entity.setTaskEndMilli(System.currentTimeMillis());
        } catch (MalformedURLException e) {
            Logger.e(TAG, "MalformedURLException", e);
            result_entity.setState("-1");
            result_entity.setCode("1025");// parameters error
        } catch (ProtocolException e) {
            Logger.e(TAG, "ProtocolException", e);
            result_entity.setState("-1");
            result_entity.setCode("1026");
        } catch (ConnectException e) {
            Logger.e(TAG, "ConnectException", e);
            result_entity.setState("-1");
            result_entity.setCode("1028");
        } catch (IOException e) {
            Logger.e(TAG, "IOException", e);
            result_entity.setState("-1");
            result_entity.setCode("1027");// server error, no response
            //切换域名
            AppUrl.HOST_FILE_UPLOAD_REAL = AppUrl.getHostFileDirect();
            AppUrl.PORT_FILE_UPLOAD_REAL = 3355;
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "conn OUtOfMemoryError", e);
            result_entity.setState("-1");
            result_entity.setCode("1024");// OutOfMemoryError
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
            result_entity.setState("-1");
            result_entity.setCode("1050");//Exception
        } finally {
            // Runs on every path, including the early returns on cancel, so the streams are closed
            // and the connection is released.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * 根据 请求参数 生成 Form部分
     *
     * @param params
     * @return str
     */
    private String createForm(List<ParamPost> params) {
        if (params == null || params.isEmpty())
            return null;

        int len = params.size();
        ParamPost entity = null;
        StringBuilder stringBuilder = new StringBuilder();

        // 循环拼接 Form
        for (int i = 0; i < len; i++) {
            entity = params.get(i);
            File file = null;

            // 如果是文件 且 sdcard 中没有此文件则不处理
            if (entity.getContentType().equals("multipart/form-data")) {
                file = new File(entity.getValue());
                // File parameters whose path is not an existing regular file are skipped entirely,
                // with no boundary and no headers.
                if (!file.isFile() || !file.exists())
                    continue;
            }
            // 边界标识,每个表单元素都必须有
            stringBuilder.append("--").append(BOUNDARY).append("\r\n");
            stringBuilder.append("Content-Disposition: form-data; name=\"")
                    .append(entity.getKey()).append("\""); // name="entity.key"

            // 如果上传的是文件
            if (entity.getContentType().equals("multipart/form-data")) {
                stringBuilder.append("; filename=\"")
                        .append(file.getName()) // filename="inputName"
                        .append("\"");
            }
            stringBuilder.append("\r\n");
            stringBuilder.append("Content-Type: ")
                    .append(entity.getContentType()).append("\r\n"); // Content-Type: multipart/form-data
            stringBuilder.append("\r\n");

            if (entity.getContentType().equals("multipart/form-data")) { // 文件
                stringBuilder.append(StreamUtils.fileTOString(file,
                        ENCODE_UTF8));
            } else { // 文本
                stringBuilder.append(entity.getValue());
            }

            stringBuilder.append("\r\n");
        }

        // 结束标识
        stringBuilder.append("--").append(END_BOUNDARY);
        return stringBuilder.toString();
    }

    /**
     * 根据 请求参数 生成 Form部分
     *
     * @param params
     * @return 表单字节
     */
    private byte[] createStreamBytes(List<ParamPost> params) {
        if (params == null || params.isEmpty())
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = params.size();
        byte[] lineSpBytes = null;
        try {
            lineSpBytes = "\r\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (isCancel()) {
            return null;    //取消上传
        }

        // 循环拼接 Form
        for (int i = 0; i < len; i++) {

            if (isCancel()) {
                return null;    //取消上传
            }

            StringBuilder stringBuilder = new StringBuilder();
            ParamPost entity = params.get(i);
            File file = null;

            // 如果是文件 且 sdcard 中没有此文件则不处理
            if (entity.getContentType().equals("multipart/form-data")) {
                file = new File(entity.getValue());
                // A missing file drops the whole part, matching the skip in caculateTotalSize.
                if (!file.isFile() || !file.exists())
                    continue;
            }
            // 边界标识,每个表单元素都必须有
            stringBuilder.append("--").append(BOUNDARY).append("\r\n");
            stringBuilder.append("Content-Disposition: form-data; name=\"")
                    .append(entity.getKey()).append("\""); // name="entity.key"

            // 如果上传的是文件
            if (entity.getContentType().equals("multipart/form-data")) {
                stringBuilder.append("; filename=\"")
                        .append(file.getName()) // filename="inputName"
                        .append("\"");
            }
            stringBuilder.append("\r\n");
            stringBuilder.append("Content-Type: ")
                    .append(entity.getContentType()).append("\r\n"); // Content-Type: multipart/form-data

            stringBuilder.append("\r\n");
            String onRow = stringBuilder.toString();
            byte[] onRowBytes = null;
            FileInputStream fs = null;

            try {
                onRowBytes = onRow.getBytes("UTF-8");
                baos.write(onRowBytes);
                baos.flush();

                if (isCancel()) {
                    return null;    //取消上传
                }

                if (entity.getContentType().equals("multipart/form-data") && file != null) { // 文件
                    fs = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int rLen = fs.read(buffer);
                        if (rLen == -1)
                            break;

                        baos.write(buffer, 0, rLen);

                        if (isCancel()) {
                            return null;    //取消上传
                        }
                    }
                    baos.flush();
                } else { // 文本
                    onRowBytes = entity.getValue().getBytes("UTF-8");
                    baos.write(onRowBytes);
                    baos.flush();
                }

                if (lineSpBytes != null) {
                    baos.write(lineSpBytes);
                    baos.flush();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fs != null)
                        fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (isCancel()) {
            return null;    //取消上传
        }
        // 结束标识
        String endStr = "--" + END_BOUNDARY;
        try {
            byte[] endBytes = endStr.getBytes("UTF-8");
            baos.write(endBytes);
            baos.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * 将文件内容写入流
     *
     * @param out       输出流
     * @param totalSize 请求体总长度
     * @param mEntity   上传任务
     * @param listener  进度监听
     */
    private void write2OutputStream(OutputStream out, int totalSize, HttpEntity mEntity,
                                    HttpProgressListener listener) {
        List<ParamPost> params = mEntity.getRequest().getParameter();
        if (params == null || params.isEmpty())
            return;

        int len = params.size();
        byte[] lineSpBytes = null;
        try {
            lineSpBytes = "\r\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (isCancel()) {
            return;    //取消上传
        }

        // 循环拼接 Form
        for (int i = 0; i < len; i++) {

            if (isCancel()) {
                return;    //取消上传
            }

            StringBuilder stringBuilder = new StringBuilder();
            ParamPost entity = params.get(i);
            File file = null;

            // 如果是文件 且 sdcard 中没有此文件则不处理
            if (entity.getContentType().equals("multipart/form-data")) {
                file = new File(entity.getValue());
                if (!file.isFile() || !file.exists())
                    continue;
            }
            // 边界标识,每个表单元素都必须有
            stringBuilder.append("--").append(BOUNDARY).append("\r\n");
            stringBuilder.append("Content-Disposition: form-data; name=\"")
                    .append(entity.getKey()).append("\""); // name="entity.key"

            // 如果上传的是文件
            if (entity.getContentType().equals("multipart/form-data")) {
                stringBuilder.append("; filename=\"");

                String fileName = file.getName();
                //能猜测到文件类型时去掉扩展名
                String floderFileName;
                // When the extension maps to a known MIME type, the last extension is removed from
                // the sent name: "photo.jpg" becomes "photo". Names without a recognised type are
                // sent unchanged.
                if (!TextUtils.isEmpty(URLConnection
                        .guessContentTypeFromName(file.getName()))) {
                    int lastDIndex = fileName.lastIndexOf(".");
                    if (lastDIndex >= 0) {
                        floderFileName = fileName.substring(0, lastDIndex);
                    } else {
                        floderFileName = fileName;
                    }
                } else {
                    floderFileName = fileName;
                }
                stringBuilder.append(floderFileName);
                //filename="inputName"
                stringBuilder.append("\"");
            }
            stringBuilder.append("\r\n");
            stringBuilder.append("Content-Type: ")
                    .append(entity.getContentType()).append("\r\n"); // Content-Type: multipart/form-data

            stringBuilder.append("\r\n");
            String onRow = stringBuilder.toString();
            byte[] onRowBytes = null;
            ByteArrayInputStream fs = null;

            try {
                onRowBytes = onRow.getBytes("UTF-8");
                Logger.i(TAG, "onRowBytes.length = " + onRowBytes.length);
                out.write(onRowBytes);
                out.flush();

                if (isCancel()) {
                    return;    //取消上传
                }

                if (entity.getContentType().equals("multipart/form-data") && file != null) { // 文件
                    //只读文件中完整写入一整块的内容
                    byte[] fileBlockRead = FileUtils.getBlock((chunkIndex - 1L) * BLOCK_LENGTH,
                            file, BLOCK_LENGTH);
                    if (fileBlockRead == null) {//读文件失败,停止
                        return;
                    }

                    fs = new ByteArrayInputStream(fileBlockRead);
                    int totalRead = 0;
                    int bufferSize = calculateBufferSize(totalSize);
                    Logger.i(TAG, "fileRead.bufferSize = " + bufferSize);
                    byte[] buffer = new byte[bufferSize];

                    while (true) {
                        int rLen = fs.read(buffer);
                        if (rLen == -1) {
                            break;
                        }

                        Logger.i(TAG, "fileRead.length = " + rLen);
                        out.write(buffer, 0, rLen);

                        out.flush();
                        if (isCancel()) {
                            //取消上传
                            return;
                        }
                        totalRead += rLen;
                        // Percentage of the whole file. For the 25 MiB file on chunk 3, after 4096
                        // bytes: (4096 + 2 * 10485760) / about 26214400 * 100 gives about 80,
                        // truncated to an int.
                        int p = (int) ((totalRead * 1.0 + (chunkIndex - 1) * BLOCK_LENGTH) / totalSize
                                * 100.0);
                        try {
                            listener.progress(p, mEntity);
                        } catch (Exception e) {
                            Logger.e(TAG, "conn", e);
                        }
                    }
                } else { // 文本
                    onRowBytes = entity.getValue().getBytes("UTF-8");
                    Logger.i(TAG, "valueBytes.length = " + onRowBytes.length);
                    out.write(onRowBytes);
                    out.flush();
                }

                if (lineSpBytes != null) {
                    Logger.i(TAG, "lineSpBytes.length = " + lineSpBytes.length);
                    out.write(lineSpBytes);
                    out.flush();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fs != null)
                        fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isCancel()) {
            return;    //取消上传
        }
        // 结束标识
        String endStr = "--" + END_BOUNDARY;
        try {
            byte[] endBytes = endStr.getBytes("UTF-8");
            out.write(endBytes);
            out.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores its argument and always returns BUFFER_SIZE.
     */
    private int calculateBufferSize(long fileLength) {
        return BUFFER_SIZE;
    }

    /**
     * 计算文件总大小
     *
     * @param params
     * @return
     */
    private int caculateTotalSize(List<ParamPost> params) {
        int totalSize = 0;
        int len = params.size();

        for (int i = 0; i < len; i++) {
            ParamPost entity = params.get(i);

            File file = null;
            long fileLength = 0;
            // 如果是文件 且 sdcard 中没有此文件则不处理
            if (entity.getContentType().equals("multipart/form-data")) {
                file = new File(entity.getValue());
                if (!file.isFile() || !file.exists())
                    continue;

                fileLength = file.length();
            }

            //边界标识,每个表单元素都必须有
            totalSize += "--".length();
            totalSize += BOUNDARY.length();
            totalSize += 2;//"\r\n"
            totalSize += "Content-Disposition: form-data; name=\"".length();//"Content-Disposition: form-data; name=\"
            totalSize += entity.getKey().length();
            totalSize += "\"".length();
            //如果上传的是文件
            if (entity.getContentType().equals("multipart/form-data")) {
                totalSize += "; filename=\"".length();

                String fileName = file.getName();
                totalSize += fileName.getBytes().length;

                totalSize += "\"".length();
            }
            totalSize += 2;//"\r\n"
            totalSize += "Content-Type: ".length();
            totalSize += entity.getContentType().length();
            // Covers the CRLF after the Content-Type line and the blank line that ends the part
            // headers.
            totalSize += 4;//"\r\n\r\n"

            if (entity.getContentType().equals("multipart/form-data")) {
                // 文件
                totalSize += fileLength;
            } else {
                // 文本
                totalSize += entity.getValue().length();
            }

            totalSize += 2;//"\r\n"
        }

        // 结束标识
        totalSize += "--".length();
        totalSize += END_BOUNDARY.length();

        return totalSize;
    }

    /**
     * 取消执行中的任务
     */
    public void cancel() {
        // Disconnecting while the body is being written makes the pending writes throw, and the
        // flag stops the copy loops at their next check.
        mCancel = true;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * 获取上传任务
     *
     * @return
     */
    public HttpEntity getHttpEntity() {
        return mHttpEntity;
    }

    /**
     * 记录任务
     *
     * @param mHttpEntity
     */
    public void setHttpEntity(HttpEntity mHttpEntity) {
        this.mHttpEntity = mHttpEntity;
    }

    /**
     * 获取取消状态
     *
     * @return
     */
    public boolean isCancel() {
        return mCancel;
    }

    /**
     * 生成任务唯一标识
     *
     * @param entity
     * @return
     */
    public static 	String createTaskKey(HttpEntity entity) {
        	String jid = entity.getResult().getBaseKey();
        	String msgId = ChatUtils.getJidMsgId(jid, 1);
        	return entity.getRequest().getUrl() + "_" + msgId;
    }
}
