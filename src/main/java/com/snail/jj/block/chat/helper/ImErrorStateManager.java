/*
 * Holds one pending error code and payload in a shared instance, set through the chained setCode
 * and setData, and hands them to a listener in performErrorAction.
 */
package com.snail.jj.block.chat.helper;

/**
 * 这里用于处理JJ的错误状态，当错误发生时，在回调（onError）中处理错误状态，处理成功后重置状态
 */
public class ImErrorStateManager<T> {

    /**
     * A single raw-typed instance, so every caller shares one code and data slot whatever T it
     * uses.
     */
    private static final ImErrorStateManager ourInstance = new ImErrorStateManager();

    public static ImErrorStateManager getInstance() {
        return ourInstance;
    }

    private ImErrorStateManager() {
    }

    private int code;
    private T data;

    public ImErrorStateManager<T> setCode(int code) {
        this.code = code;
        return this;
    }

    private int getCode() {
        return code;
    }

    private T getData() {
        return data;
    }

    public ImErrorStateManager<T> setData(T data) {
        this.data = data;
        return this;
    }

    /**
     * 在这之前通过setData()和setCode()设置了错误码
     */
    public void performErrorAction(MessageServiceResultListener<T> resultListener) throws Exception {
        if(resultListener != null) {
            // A true result resets the state to code 0 and null data; false leaves the state set
            // and throws. A null listener does nothing and keeps the state.
            if(resultListener.onError(this.getCode(), this.getData())) {
                this.setCode(0);
                this.setData(null);
            } else {
                throw new Exception("未能成功处理错误");
            }
        }
    }

    public interface MessageServiceResultListener<T> {
        boolean onError(int code, T data);
    }
}
