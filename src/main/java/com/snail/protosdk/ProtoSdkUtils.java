/*
 * Static helpers for an Android WebRTC client: device identity strings built from Build fields, an
 * encoder capability string, heap logging, timestamped lines appended to a size-capped file, a
 * runner for the system ping binary and an SDP codec scan. The private constructor blocks
 * instances, and apart from the constants the only shared state is two public static strings.
 * TEngineParames decodes the VIDEO_SIZE_* pixel counts back into dimensions.
 */
package com.snail.protosdk;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.H264Utils;
import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.PeerConnection;

public final class ProtoSdkUtils{
    //共用常量
    public static final int VIDEO_SIZE_240X160   = 240*160;
    /**
     * Each VIDEO_SIZE constant is a pixel count, width times height; TEngineParames switches on
     * these values to recover the dimensions, so every value must stay distinct.
     */
    public static final int VIDEO_SIZE_320X240   = 320*240;
    public static final int VIDEO_SIZE_480X320   = 480*320;
    public static final int VIDEO_SIZE_640X480   = 640*480;
    public static final int VIDEO_SIZE_720X576   = 720*576;
    public static final int VIDEO_SIZE_800X600   = 800*600;
    public static final int VIDEO_SIZE_1280X720  = 1280*720;
    public static final int VIDEO_SIZE_1920X1080 = 1920*1080;
    public static final int VIDEO_SIZE_4096X2160 = 4096*2160;

    public static final String TAG = "ProtoSdkUtils";
    static public String g_szWorkFolder;
    static public String LOG_PATH;
    //私有构造，禁止外部构造
    private ProtoSdkUtils (){
    }

    /**
     * Builds a "c:...|id:...|v:...|cpu:..." identity string; type 0 uses manufacturer and model,
     * type 1 uses brand and device, and any other type logs and returns an empty string.
     */
    static public String GetDeviceID(int type){
        String cpuinfo = Build.HARDWARE;
        String platform = null;

        if(0 == type) {
            String producter = Build.MANUFACTURER;//厂商
            String mobilemodel = Build.MODEL;//机型
            String producterlc= producter;
            String mobilemodellc= mobilemodel;
            producterlc.toLowerCase();
            mobilemodellc.toLowerCase();
            // Runs only when the model string begins with the manufacturer string.
            if(mobilemodellc.indexOf(producterlc)==0){
                // 去掉机型开头的厂商名及其后的分隔符
                int len = producter.length();
                // Takes the character just after the manufacturer prefix, or 0 when the model is
                // no longer than the prefix; this keeps charAt in range and sends that case to the
                // else branch.
                char ch = mobilemodel.length() > len ? mobilemodel.charAt(len) : 0;
                if(' '==ch || '+'==ch || '-'==ch || '_'==ch || '+'==ch ){
                    // Removes the prefix and its separator: manufacturer "ABC" with model "ABC-X1"
                    // yields "X1".
                    mobilemodel = mobilemodellc.substring(len+1,mobilemodellc.length());
                }else{
                    // Without a separator the whole model is kept, so "ABCX1" stays "ABCX1".
                    mobilemodel = Build.MODEL;
                    mobilemodel.toLowerCase();
                }
            }
            String release = Build.VERSION.RELEASE;//android版本
            release.toLowerCase();
            platform = String.format("c:%s|id:%s|v:%s|cpu:%s", producter, mobilemodel,release,cpuinfo);
            Log.i( "GetDeviceID", platform);
            return platform;
        }else if(1 == type){
            String producter = Build.DEVICE;//设备名
            String mobilemodel = Build.BRAND;//品牌
            producter.toLowerCase();
            mobilemodel.toLowerCase();
            String release = Build.VERSION.RELEASE;//android版本
            release.toLowerCase();
            // The order differs from type 0: brand goes into the c field and device into the id
            // field.
            platform = String.format("c:%s|id:%s|v:%s|cpu:%s", mobilemodel, producter,release,cpuinfo);
            Log.i( "GetDeviceID", platform);
            return platform;
        }

        Log.i( "GetDeviceID", "c: null, type="+type);
        return "";
    }

    /**
     * Logs the JVM heap limit, free size and current total in whole MiB; integer division
     * truncates, so 1.9 MiB is logged as 1.
     */
    static public void getSystemMemory(){
        long maxMemory = Runtime.getRuntime().maxMemory();
        Log.d(TAG, "SystemMemory max Memory:" + Long.toString(maxMemory / (1024 * 1024)));
        long freeMemory =Runtime.getRuntime().freeMemory();
        Log.d(TAG, "SystemMemory free Memory:" + Long.toString(freeMemory/(1024 * 1024)) + "m");
        long totalMemory = Runtime.getRuntime().totalMemory();
        Log.d(TAG, "SystemMemory total Memory:" + Long.toString(totalMemory/(1024 * 1024)) + "m");
    }

    //拼装字符串
    private static String transMapToString(Map map) {
        // Joins entries as key=value with ';' between them and none after the last; a null value
        // becomes empty, so {a=1, b=null} gives "a=1;b=". Entry order follows the map's iterator.
        java.util.Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        for (java.util.Iterator iterator = map.entrySet().iterator(); iterator
                .hasNext();) {
            entry = (java.util.Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("=").append(
                    null == entry.getValue() ? "" : entry.getValue().toString())
                    .append(iterator.hasNext() ? ";" : "");
        }
        return sb.toString();
    }

    /**
     * Always returns false.
     */
    static public boolean BIsDebug(){
        return  false;
    }

    /**
     * When no hardware H264 encoder is reported, returns PeerConnection.getRtcDeviceInfo();
     * otherwise returns the default H264 parameters for bPlaying wrapped as "H264_ATTRS[k=v;...]",
     * or an empty string if there are none.
     */
    static public String  GetDeviceInfo(boolean bPlaying){
        boolean bHard = HardwareVideoEncoderFactory.bIsSupportH264HardEnc();
        Log.i( "GetDeviceInfo", "bIsSupportH264HardEnc " + bHard);
        Log.i("GetDeviceInfo", "Soft " + PeerConnection.getRtcDeviceInfo());
        if( false == bHard){//不支持可采取默认软编方式
            Log.i("GetDeviceInfo", "Soft getRtcDeviceInfo " + PeerConnection.getRtcDeviceInfo());
            return PeerConnection.getRtcDeviceInfo();
        }

        //硬编方式
        Map<String, String> params;
        params = H264Utils.getDefaultH264Params(bPlaying);
        if( null==params || 0==params.size() ){
            return "";
        }
        String strRecv = "H264_ATTRS[" +transMapToString(params)+"]";
        Log.i("GetDeviceInfo", "Hard getDefaultH264Params " + strRecv);
        return strRecv;
    }

    /**
     * Sends the content to logcat under the RTC_SDK_LOG tag.
     */
    static public void writeFile(String fileName,String content){
        Log.d("RTC_SDK_LOG","cont: "+content);
    }

    /**
     * Appends one timestamped UTF-8 line to the file and creates the file if it is absent; any
     * exception is printed to standard output and swallowed.
     */
    static public void writePingFile(String fileName,String content){
        content = getCurrentYYYYMMDDHHMMSS()+" "+content;
        try {
            File file =new File(fileName);
            if(!file.exists()) {
                file.createNewFile();
                file = new File(fileName);
            }
            else{
                // Caps the file near 10 MB: once it exceeds 10,000,000 bytes it is deleted and
                // recreated, so the new line starts an empty file.
                if(file.length() > 10*1000*1000){
                    file.delete();
                    file.createNewFile();
                    file = new File(fileName);
                }
            }
            // The true flag opens the stream in append mode; the line separator comes from the
            // platform.
            FileOutputStream fileOutputStream= new FileOutputStream(file,true);
            Writer out = new OutputStreamWriter(fileOutputStream,"utf-8");
            out.write(content);
            out.write(System.getProperty("line.separator"));
            out.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss" in the fixed GMT+8 zone, whatever zone the
     * device is set to.
     */
    static public String getCurrentYYYYMMDDHHMMSS() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();
        return new String(sdf.format(date));
    }

    /**
     * Returns the index of the first line that starts with "m=audio " or "m=video ", trailing
     * space included, or -1 if there is none.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins items with the delimiter and can add one after the last item: [a, b] with CRLF and
     * true gives "a\r\nb\r\n". An empty iterable gives "" even when delimiterAtEnd is set.
     */
    private static String joinString(
            Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    /**
     * Splits the SDP on CRLF and returns the input unchanged when the requested m-line is missing
     * or no rtpmap line names the codec; otherwise returns the lines rejoined with a CRLF after
     * each.
     */
    public static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        String[] lines      = sdpDescription.split("\r\n");
        int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {

            return sdpDescription;
        }

        // A list with all the payload types with name |codec|. The payload types are
        // integers in the range 96-127, but they are stored as strings here.
        List<String> codecPayloadTypes = new ArrayList<>();
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String pattern       = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";

        // The codec is placed into the regex as-is; for codec "opus", the line "a=rtpmap:111
        // opus/48000/2" matches and group 1 captures "111".
        Pattern          regex = Pattern.compile(pattern);

        for (String line : lines) {
            Matcher matcher = regex.matcher(line);
            if (matcher.matches()) {
                codecPayloadTypes.add(matcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            return sdpDescription;
        }

        // split drops trailing empty strings, so the rejoined text ends with exactly one CRLF.
        sdpDescription = joinString(Arrays.asList(lines), "\r\n", true);
        return sdpDescription;

    }

    /**
     * Runs ping param times against ip and waits for it to exit. Exit 0 returns the output lines
     * that contain "icmp_seq", joined with no separator; any other exit code returns "ip:failed",
     * and an exception returns an empty string.
     */
    static public String isPingSuccess(int param, String ip){
        StringBuffer rtnVal= new StringBuffer();
        try {
            // exec splits this command string on whitespace, so ip has to be a single token.
            Process p = Runtime.getRuntime().exec("/system/bin/ping -c "+param+" " + ip);
            int status = p.waitFor();
            if (status ==0) {
                String successStr = ip + ":" + "success";
                String readLine = new String();
                String formatStr = new String();
                BufferedReader br = new BufferedReader( new InputStreamReader(p.getInputStream()));
                while((readLine = br.readLine())!=null) {
                    if(readLine.contains("icmp_seq"))
                    {
                        rtnVal.append(readLine);
                    }
                }

            }else{
                rtnVal.append(ip + ":" + "failed");

            }
            return rtnVal.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    static public final int RESP_LOGIN_CONTENT_ROOM_DATA   =1;
    static public final int RESP_LOGIN_CONTENT_USERS_DATA   =2;
}
