// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        void retain();

        void release();
    }

    /** A blank buffer of the given size; holds no pixels. */
    public static class BlankBuffer implements Buffer {
        private final int width, height;

        public BlankBuffer(int width, int height) { this.width = width; this.height = height; }

        @Override public int getWidth() { return width; }

        @Override public int getHeight() { return height; }

        @Override public void retain() {}

        @Override public void release() {}
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() { return buffer; }

    public int getRotation() { return rotation; }

    public long getTimestampNs() { return timestampNs; }

    public int getRotatedWidth() { return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight(); }

    public int getRotatedHeight() { return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth(); }

    public void retain() {}

    public void release() { buffer.release(); }
}
