/*
 * Response to a like or support request, nested under Variables, with a success flag, error code,
 * message and pid.
 */
package com.snail.jj.block.snailbar.bean;

/**
 * 描述：喜欢，支持 返回参数
 */

public class BarAgreeResult {

    public MainBean Variables;
    public static class MainBean {
        public boolean success;
        public int errorcode;
        public String msg;

        public String pid;

    }

}
