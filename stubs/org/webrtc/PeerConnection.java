// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A peer connection that keeps its tracks, transceivers and descriptions; no transport, so no
 * candidates are gathered and no remote media arrives. The fork's static engine parameters
 * (SetParams/getPeerParams) are kept in a map.
 */
public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public interface Observer {
        default void onSignalingChange(SignalingState newState) {}

        default void onIceConnectionChange(IceConnectionState newState) {}

        default void onConnectionChange(PeerConnectionState newState) {}

        default void onIceConnectionReceivingChange(boolean receiving) {}

        default void onIceGatheringChange(IceGatheringState newState) {}

        default void onIceCandidate(IceCandidate candidate) {}

        default void onIceCandidatesRemoved(IceCandidate[] candidates) {}

        default void onAddStream(MediaStream stream) {}

        default void onRemoveStream(MediaStream stream) {}

        default void onDataChannel(DataChannel dataChannel) {}

        default void onRenegotiationNeeded() {}

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

        default void onRemoveTrack(RtpReceiver receiver) {}

        default void onTrack(RtpTransceiver transceiver) {}
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        public boolean enableDtlsSrtp;
        public SdpSemantics sdpSemantics;

        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    private static final Map<String, String> params = new ConcurrentHashMap<>();
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String peerParams = "";
    private int senderSeq;

    PeerConnection(Observer observer) { this.observer = observer; }

    public static void SetParams(String key, String value) { params.put(key, value == null ? "" : value); }

    /** The fork's parameter set, "[key value]" per entry. */
    public static String getPeerParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) sb.append('[').append(e.getKey()).append(' ').append(e.getValue()).append(']');
        return sb.toString();
    }

    public static String getRtcDeviceInfo() { return android.os.Build.MANUFACTURER + ";" + android.os.Build.MODEL + ";" + android.os.Build.VERSION.SDK_INT; }

    public void setPeerParams(String value) { peerParams = value; }

    /**
     * The stream ids are ignored and the observer is never told that renegotiation is needed,
     * unlike WebRTC.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender("sender" + (senderSeq++), track);
        transceivers.add(new RtpTransceiver(sender, new RtpReceiver(null), RtpTransceiver.RtpTransceiverDirection.SEND_RECV));
        return sender;
    }

    /**
     * This stub always sets the transceiver to RECV_ONLY; WebRTC picks the direction from the
     * current one, turning SEND_ONLY into INACTIVE.
     */
    public boolean removeTrack(RtpSender sender) {
        for (RtpTransceiver t : transceivers) {
            if (t.getSender() == sender) {
                sender.setTrack(null, false);
                t.setDirection(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
                return true;
            }
        }
        return false;
    }

    public List<RtpTransceiver> getTransceivers() { return Collections.unmodifiableList(transceivers); }

    /**
     * This stub calls the observer before returning, ignores the constraints, and writes only
     * "v=0" and one m= and msid line per sending track; WebRTC reports later with a full
     * description.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote description");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    }

    private String sdp() {
        StringBuilder sb = new StringBuilder("v=0\r\n");
        for (RtpTransceiver t : transceivers) {
            MediaStreamTrack track = t.getSender().track();
            if (track != null) sb.append("m=").append(track.kind()).append("\r\na=msid:").append(track.id()).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * This stub accepts any description, with no failure or signaling-state change, and calls
     * onSetSuccess before returning.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) { return remoteDescription != null; }

    /**
     * Only onConnectionChange(CLOSED) is sent here, and it is sent before returning.
     */
    public void close() {
        if (observer != null) observer.onConnectionChange(PeerConnectionState.CLOSED);
    }

    /**
     * This stub does not close first or notify the observer; WebRTC's dispose closes the
     * connection.
     */
    public void dispose() { transceivers.clear(); }
}
