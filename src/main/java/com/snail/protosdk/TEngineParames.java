/*
 * Holds engine settings for camera video and screen capture and turns their packed size values
 * into dimensions. Sizes are pixel counts matching ProtoSdkUtils.VIDEO_SIZE_*; calcWidth and
 * calcHeight map them back, and the small-stream getters scale those results by video_small_sc or
 * screen_small_sc.
 */
package com.snail.protosdk;

public class TEngineParames {
    public int video_sz = 0;
    public int video_fps = 0;
    public int screen_sz = 0;
    public int screen_fps = 0;
    public float video_small_sc = 0;//全分辨的比例值，0为关闭状态
    public float screen_small_sc = 0;
    public boolean p2pflag;
    public boolean enable_srtp;
    public boolean enable_dtls;
    public String strCsid;

    public int getVideo_fps() {
        return video_fps;
    }

    public int getScreen_fps() {
        return screen_fps;
    }

    public  boolean isP2pflag(){
        return p2pflag;
    }

    public  boolean isEnable_srtp(){
        return enable_srtp;
    }

    public  boolean isEnable_dtls(){
        return enable_dtls;
    }

    public String getStrCsid() {
        return strCsid;
    }

    /**
     * bscreen selects the screen ratio; otherwise the camera ratio is returned.
     */
    public float getScale(boolean bscreen){
        return  bscreen ? screen_small_sc : video_small_sc;
    }

    public int getVideo_width(){
        return calcWidth(true, video_sz);
    }

    public int getVideo_height(){
        return calcHeight(true, video_sz);
    }

    public int getScreen_width(){
        return calcWidth(false, screen_sz);
    }

    public int getScreen_height(){
        return calcHeight(false, screen_sz);
    }

    public int getVideo_width_small(){
        // The cast applies to the scaled product, then integer division rounds down to a multiple
        // of 16: 1280*720 at scale 0.5 gives 0.5*720 = 360, which becomes 352.
        return (int) (video_small_sc * calcWidth(true, video_sz))/16*16;
    }

    public int getVideo_height_small(){
        return (int) (video_small_sc * calcHeight(true, video_sz))/16*16;
    }

    public int getScreen_width_small(){
        return (int) (screen_small_sc * calcWidth(false, screen_sz))/16*16;
    }

    public int getScreen_height_small(){
        return (int) (screen_small_sc * calcHeight(false, screen_sz))/16*16;
    }

    /**
     * Any scale other than exactly 0, negative values included, counts as enabled.
     */
    public boolean getIsEnableSmall(boolean bScreen){
        return  bScreen ? Float.compare(screen_small_sc,0) != 0 : Float.compare(video_small_sc,0) != 0;
    }

    /**
     * Returns the shorter side, so 640*480 gives 480 here and 640 from calcHeight; 0 gives 0, and
     * an unlisted size falls back to 240 for video or 720 for screen.
     */
    private int calcWidth(boolean bvideo, int val){
        if( 0 == val ){
            return 0;
        }
        switch (val) {
            case ProtoSdkUtils.VIDEO_SIZE_240X160:
                return  160;
            case ProtoSdkUtils.VIDEO_SIZE_320X240:
                return  240;
            case ProtoSdkUtils.VIDEO_SIZE_480X320:
                return 320;
            case ProtoSdkUtils.VIDEO_SIZE_640X480:
                return  480;
            case ProtoSdkUtils.VIDEO_SIZE_720X576:
                return  576;
            case ProtoSdkUtils.VIDEO_SIZE_800X600:
                return  600;
            case ProtoSdkUtils.VIDEO_SIZE_1280X720:
                return  720;
            case ProtoSdkUtils.VIDEO_SIZE_1920X1080:
                return  1080;
            case ProtoSdkUtils.VIDEO_SIZE_4096X2160:
                return  2160;
        }
        if( bvideo ) return  240;
        return 720;
    }

    /**
     * Mirror of calcWidth that returns the longer side; an unlisted size falls back to 320 for
     * video or 1280 for screen, so the defaults are 240x320 and 720x1280.
     */
    private int calcHeight(boolean bvideo, int val){
        if( 0 == val ){
            return 0;
        }
        switch (val) {
            case ProtoSdkUtils.VIDEO_SIZE_240X160:
                return  240;
            case ProtoSdkUtils.VIDEO_SIZE_320X240:
                return  320;
            case ProtoSdkUtils.VIDEO_SIZE_480X320:
                return 480;
            case ProtoSdkUtils.VIDEO_SIZE_640X480:
                return  640;
            case ProtoSdkUtils.VIDEO_SIZE_720X576:
                return  720;
            case ProtoSdkUtils.VIDEO_SIZE_800X600:
                return  800;
            case ProtoSdkUtils.VIDEO_SIZE_1280X720:
                return  1280;
            case ProtoSdkUtils.VIDEO_SIZE_1920X1080:
                return  1920;
            case ProtoSdkUtils.VIDEO_SIZE_4096X2160:
                return  4096;
        }
        if( bvideo ) return  320;
        return 1280;
    }
}
