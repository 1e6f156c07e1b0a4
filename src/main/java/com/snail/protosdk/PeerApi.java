/*
 * Per-peer signaling contract: create offers and answers, apply remote SDP and ICE candidates, add
 * or remove tracks by send type, sync streams, set peer parameters and close.
 */
package com.snail.protosdk;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface PeerApi {
    void addRemoteIceCandidate(IceCandidate icecand);

    void createOffer();
    void createAnswer();
    void setRemoteDescription(SessionDescription sdp);
    void closePeer();

    void AddTrack(int nSendType);
    boolean RemoveTrack(int nSendType);
    void SynStreams(int nSendTypes, int nStopTypes);

    void setLocalPeerPar(String par);
    void setRemotePeerPar(String par);
}
