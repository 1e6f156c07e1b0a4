// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

public class RtpTransceiver {
    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE }

    private final RtpSender sender;
    private final RtpReceiver receiver;
    private RtpTransceiverDirection direction;
    private boolean stopped;

    public RtpTransceiver(RtpSender sender, RtpReceiver receiver, RtpTransceiverDirection direction) {
        this.sender = sender;
        this.receiver = receiver;
        this.direction = direction;
    }

    public RtpSender getSender() { return sender; }

    public RtpReceiver getReceiver() { return receiver; }

    public RtpTransceiverDirection getDirection() { return direction; }

    public boolean setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
        return true;
    }

    public boolean isStopped() { return stopped; }

    public void stop() { stopped = true; }
}
