/*
 * Shared file-name constants for two text files, held as mutable static fields.
 */
package com.dalleto.webrtc.utils;

public class SaveDeviceMessageInfo {
    public static String fileName = "id.txt";
    public static String rateName = "rate.txt";
}
