/*
 * Result wrapper under Variables holding a success flag, a message and an error code.
 */
package com.snail.jj.block.snailbar.bean;

public class BarSubjectResult {

    public ResultBean Variables;

    public static class ResultBean {

        public boolean success;
        public String msg;
        public int errorcode;

    }

}
