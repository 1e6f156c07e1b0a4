package com.snail.jj.utils;

/**
 * 邮箱工具
 */
public class EmailUtils {

    public static boolean isEmail(String email) {
        return Utils.isEmail(email);
    }
}
