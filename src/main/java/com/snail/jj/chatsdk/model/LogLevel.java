/*
 * Integer log levels that rise with severity, from debug at 0 to error at 3.
 */
package com.snail.jj.chatsdk.model;

/**
 * 日志级别
 */

public class LogLevel {

    public final static int LEVLEL_DEBUG = 0;
    public final static int LEVLEL_INFO = 1;
    public final static int LEVLEL_WARN = 2;
    public final static int LEVLEL_ERROR = 3;
}
