// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

/** The fork's encoder switches: screen content and bitrate mode. */
public class H264Utils {
    private static boolean isScreen;
    private static int bitMode;

    public static void setbIsScreen(boolean screen) { isScreen = screen; }

    public static boolean isScreen() { return isScreen; }

    public static void setBitMode(int mode) { bitMode = mode; }

    public static java.util.Map<String, String> getDefaultH264Params(boolean isHighProfile) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("level-asymmetry-allowed", "1");
        params.put("packetization-mode", "1");
        params.put("profile-level-id", isHighProfile ? "640c1f" : "42e01f");
        return params;
    }
}
