package com.snail.MediaSdkApi;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Callbacks tagged with a peer id that deliver a local session description, failures with code and
 * text, ICE candidates, and streams being added or removed. The two stream callbacks share one
 * signature: an int publish flag and a string play type, whereas media_client.publish takes the
 * play type as an int.
 */
public interface peer_observer{
    /**
     * session 描述信息
     */
    void OnSucceed(SessionDescription sdp, String peerid);

    /**
     * failed info
     */
    void onFailed(int errcode, String strdesc, String peerid);

    /**
     * ice
     */
    void onIceCandidate(IceCandidate candidate, String peerid);

    /**
     * add stream
     */
    void        OnAddStream(  String strPeerId
                            , int a_bPublish
                            , String a_emPlayType
                            , String strStreamID);
    /**
     * remove stream
     */
    void   OnRemoveStream(String strPeerId
            , int a_bPublish
            , String a_emPlayType
            , String strStreamID);
}
