/*
 * Engine contract: open with parameters and two ICE server configs, close, create or destroy peers
 * by id, and supply the audio source and a per-camera video source.
 */
package com.snail.protosdk;

import com.snail.MediaSdkApi.peer_observer;

import org.webrtc.AudioSource;
import org.webrtc.VideoSource;

public interface EngineApi {
    void               OpenEngine(TEngineParames params, IceServerCfg iceserver, IceServerCfg turnserv);
    void               CloseEngine();
    void               CreatePeer(String csID, boolean bvideo, peer_observer observer);
    void               DestroyPeer(String del_id);

    AudioSource getASource();
    VideoSource getVSource(String camera_id);
}
