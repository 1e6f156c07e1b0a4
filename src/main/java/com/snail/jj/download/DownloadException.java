/*
 * A checked exception that carries a numeric download error code and a user-facing message in its
 * own fields, separate from Exception's message. The code-only constructor maps known codes to
 * localized strings, and any other code keeps the default failure text. All message texts are read
 * once from the application's resources when the class is first loaded, so the application
 * instance must exist by then and the texts keep that first locale.
 */
package com.snail.jj.download;

import com.snail.jj.MyApplication;
import com.snail.jj.R;

/**
 * 自定义异常类。继承自Exception，并添加了异常代码字段。
 */
public class DownloadException extends Exception {
    /**
     * 默认的serial ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 默认的异常代码
     */
    public static final int ERROR_CODE_DEFAULT = 0;
    /**
     *  网络错误
     */
    public static final int ERROR_CODE_NETWORK = 1;
    /**
     * 内存不足错误
     */
    public static final int ERROR_CODE_NO_MEMORY = 2;
    /**
     * 文件存在错误
     */
    public static final int ERROR_CODE_FILE_EXISTS = 3;

    /**
     * 默认的异常信息
     */
    public static final String ERROR_MESSAGE_DEFAULT = MyApplication.getInstance().getString(R.string.download_fail);
    /**
     * 当异常为网络异常时
     */
    public static final String ERROR_MESSAGE_NETWORK = MyApplication.getInstance().getString(R.string.network_error);
    /**
     * 当异常为内存不足异常时
     */
    public static final String ERROR_MESSAGE_NO_MEMORY = MyApplication.getInstance().getString(R.string.memory_low_tip);
    /**
     * 当异常为文件已经存在异常时
     */
    public static final String ERROR_MESSAGE_FILE_EXISTS = MyApplication.getInstance().getString(R.string.file_downloaded);

    /**
     * 错误代码
     */
    private int errorCode = ERROR_CODE_DEFAULT;

    /**
     * 异常信息
     */
    private String errorMessage = ERROR_MESSAGE_DEFAULT;

    /**
     * 默认的构造方法，初始化错误代码为默认的错误代码。
     */
    public DownloadException() {

    }

    /**
     * 构造方法。
     * @param errorCode 错误代码
     */
    public DownloadException(int errorCode) {

        this.errorCode = errorCode;
        // Codes other than network, memory and file-exists, including ERROR_CODE_DEFAULT, keep the
        // field initializer's ERROR_MESSAGE_DEFAULT; for example new DownloadException(2) gets the
        // low-memory text.
        if (errorCode == ERROR_CODE_NETWORK) {
            errorMessage = ERROR_MESSAGE_NETWORK;
        } else if (errorCode == ERROR_CODE_NO_MEMORY) {
            errorMessage = ERROR_MESSAGE_NO_MEMORY;
        } else if (errorCode == ERROR_CODE_FILE_EXISTS) {
            errorMessage = ERROR_MESSAGE_FILE_EXISTS;
        }
    }

    /**
     * 获取错误代码。
     * @return errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 设置错误代码。
     * @param errorCode 错误代码
     */
    public void setErrorCode(int errorCode) {
        // Only the code changes; the message chosen at construction stays, so set both when
        // switching codes.
        this.errorCode = errorCode;
    }

    /**
     * 构造方法。
     * @param errorCode 错误代码
     * @param errorMessage 错误信息
     */
    public DownloadException(int errorCode, String errorMessage) {
        // Uses the given message as it is, even null, instead of the code-based mapping.
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the mapped, supplied or default text; Exception's own getMessage is not set by these
     * constructors.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
