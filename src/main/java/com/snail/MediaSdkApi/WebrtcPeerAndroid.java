/*
 * Wraps one WebRTC PeerConnection for a single peer id behind the PeerApi interface.
 * createPeerConnection builds the connection from the engine parameters and ICE server configs.
 * SynStreams then adds or removes local audio and video senders by bitmask (1 audio, 2 video) and
 * starts an offer. SDP and ICE events from WebRTC arrive in SDPObserver and PCObserver, which
 * mostly post them to a main-thread Handler before forwarding them to the peer_observer. A big
 * video track and an optional small one are kept side by side, each with its own sender, and
 * remote video tracks are tracked in two maps. closePeer disposes the connection and resets this
 * state.
 */
package com.snail.MediaSdkApi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.snail.protosdk.EngineApi;
import com.snail.protosdk.IceServerCfg;
import com.snail.protosdk.PeerApi;
import com.snail.protosdk.ProtoSdkUtils;
import com.snail.protosdk.TEngineParames;
import com.snail.protosdk.obj_stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * createPeerConnection must run first: createOffer, createAnswer, AddTrack, RemoveTrack and the
 * peer-param setters call m_peerConnection without a null check.
 */
public class WebrtcPeerAndroid implements PeerApi {
	private static final String TAG = "ProtoSdk_PC";
	private String m_peerid;
	private EngineApi m_engine;
   	private TEngineParames m_tEngineParames;
   	private IceServerCfg m_turnCfg;
	private IceServerCfg m_stunCfg;
	private IceCandidate m_candidate;
	/**
	 * One shared observer serves both createOffer and createAnswer; its constructor arguments are
	 * ignored.
	 */
	private final SDPObserver m_sdpObserver = new SDPObserver(null, false);
	private final PCObserver m_pcObserver = new PCObserver();
	/**
	 * Null until createPeerConnectionInternal runs with a factory, and null again after closePeer.
	 */
	@Nullable
	private PeerConnection m_peerConnection;
	final private peer_observer m_sdk_peer_observer;
	@Nullable
	private PeerConnectionFactory m_factory;
	@Nullable
	private MediaConstraints sdpMediaConstraints;
	@Nullable
	private AudioSource m_audioSource;	

	// Video Send
	@Nullable
    private RtpSender m_localVideoSender = null;
	private VideoTrack m_localVideoTrack = null;
	//大小码流
	private RtpSender m_localVideoSender_small = null;
	private VideoTrack m_localVideoTrackr_small = null;
	@Nullable
    private RtpSender m_localAudioSender = null;
    @Nullable
    private AudioTrack m_localAudioTrack = null;
    /**
     * Remote video tracks keyed by remote stream id; filled on the main thread by onAddTrack and
     * read by getVTrack.
     */
    private HashMap<String, VideoTrack> m_remoteVideoTracks = new HashMap<String, VideoTrack>();
    /**
     * Remote track id to stream id, so onRemoveTrack, which only sees the receiver's track, can
     * report the stream id.
     */
    private HashMap<String, String> m_tracksID2csid = new HashMap<String, String>();
    public boolean m_bIsInited = false;
    /**
     * The last requested big and small enable states, recorded by VideoTrackEnable even when no
     * track exists yet, so updateTrack can reapply them to newly created tracks.
     */
    public boolean m_bIsSmallEnable = false;
    public boolean m_bIsBigEnable = false;
    /**
     * -1 until the first SynStreams call in P2P mode; it marks whether that mode has already sent
     * its one offer.
     */
    private int m_nBakSend = -1;
    private int m_nBakStop = -1;
    /**
     * WebRTC callbacks come in on its own threads; posting to this main-looper Handler runs the
     * observer calls and map updates on the main thread.
     */
    private Handler m_handler = new Handler(Looper.getMainLooper());
    public WebrtcPeerAndroid(String peerid, WebrtcEngineAndroid engine, PeerConnectionFactory factory, peer_observer peer_obs) {
    	m_peerid = peerid;
		m_engine = engine;
		m_factory = factory;
		m_sdk_peer_observer = peer_obs;
    }

    /**
     * A null parames aborts with only a log. In P2P mode stunCfg and turnCfg must be non-null,
     * because their strUri fields are read.
     */
    public void createPeerConnection(TEngineParames parames, IceServerCfg stunCfg, IceServerCfg turnCfg) {
        if (parames == null) {
        	Log.e(TAG , "Creating peer connection without tEngineParames.");
            return;
        }
        m_tEngineParames = parames;
        m_turnCfg = turnCfg;
        m_stunCfg = stunCfg;

        try {
            // Create media constraints.
            createMediaConstraintsInternal();
            // Create peer connection.
            createPeerConnectionInternal();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Bit 0x01 is audio, bit 2 the big video stream and bit 4 the small one. For example,
     * nStreamType 3 with bIsPause true disables the big video track and the audio track.
     */
    public void PauseSend(final boolean bIsPause, final int nStreamType) {
    	VideoTrackEnable(bIsPause, nStreamType);
        if((nStreamType & 0x01) != 0){
        AudioTrackEnable(bIsPause);
        }
    }

    private void VideoTrackEnable(boolean bIsPause, final  int nStreamType){
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "VideoTrackEnable Begin: " + bIsPause + " type " + nStreamType);
        // The else-if handles only one video stream per call: with nStreamType 6, only the big
        // stream is changed.
        if((nStreamType & 2) != 0 ) {
            m_bIsBigEnable = !bIsPause;
        	if(m_localVideoTrack != null)
			{
                 m_localVideoTrack.setEnabled(!bIsPause);
				 Log.d(TAG, "VideoTrackEnable bIsPause."  + bIsPause + " SEND_TYPE_VIDEO ");
			}
        } else if((nStreamType & 4) != 0 ) {
            m_bIsSmallEnable = !bIsPause;
        	if(m_localVideoTrackr_small != null)
			{
                m_localVideoTrackr_small.setEnabled(!bIsPause);
				Log.d(TAG, "VideoTrackEnable bIsPause."  + bIsPause + " SEND_TYPE_VIDEO1 ");
			}
        }
    }

    /**
     * Audio keeps no remembered flag, so a pause set before the audio track exists is lost;
     * createAudioTrack enables the track.
     */
    private void AudioTrackEnable(final boolean bIsPause){
        if(m_localAudioTrack == null)
            return;
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "AudioTrackEnable Begin: " + bIsPause);
        m_localAudioTrack.setEnabled(!bIsPause);
    }

    @Override
    public void SynStreams( int nSendTypes, int nStopTypes)
    {
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SynStreams Begin sendtypes: " + nSendTypes +"stoptypes: " + nStopTypes);

    	// Adds run before removals: audio and then video are added, and video is removed before
    	// audio.
    	if((nSendTypes & 1) != 0){
        	AddTrack(1);
    	}
    	if((nSendTypes & 2) != 0){
        	AddTrack(2);
    	}
    	
    	if((nStopTypes & 2) != 0){
    		RemoveTrack(2);
    	}
    	if((nStopTypes & 1) != 0){
    		RemoveTrack(1);
    	}

        // In P2P mode only the first call creates an offer. With m_nBakSend at -1 an offer is
        // made; every later call just stores the masks and returns. In non-P2P mode each call
        // makes an offer.
        if(m_tEngineParames.p2pflag){
            boolean bSend = false;
            if(m_nBakSend == -1)
                bSend = true;
             m_nBakSend = nSendTypes;
             m_nBakStop = nStopTypes;
             if(bSend == false) {
                 ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SynStreams  P2P return");
                 return;
             }
             ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SynStreams  P2P createOffer");
             createOffer();
        } else{
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SynStreams Not P2P createOffer");
            createOffer();
        }
    	return;
    }
    
    @Override
	public boolean RemoveTrack(final int nSendType) {
		RtpSender localSender = null;
    	if(nSendType == 2){
    		localSender = m_localVideoSender;
    	}else{
    		localSender = m_localAudioSender;
    	}
        RtpSender localSender_Small = null;
        if(nSendType == 2)
            localSender_Small = m_localVideoSender_small;
    	if(localSender != null) {
    		m_peerConnection.removeTrack(localSender);
    	}
        if(localSender_Small != null) {
            m_peerConnection.removeTrack(localSender_Small);
        }
		return true;
	}

    /**
     * Drops only the local bookkeeping for a remote track; it sends no notification.
     */
    public void  RemoveTrack(String strStreamid, String strTrackid)
    {
        m_tracksID2csid.remove(strTrackid);
        m_remoteVideoTracks.remove(strStreamid);
        return;
    }

    @Override
    public void AddTrack(final int nSendType) {
		RtpSender localSender = null;
		if(nSendType == 2){
    		localSender = m_localVideoSender;
    	}else{
    		localSender = m_localAudioSender;
    	}
		RtpSender localSender_Small = null;
        if(nSendType == 2)
            localSender_Small = m_localVideoSender_small;

        MediaStreamTrack itrack = null;
		if(nSendType == 2){
			itrack = m_localVideoTrack;
		}else{
			itrack = m_localAudioTrack;
		}

        VideoTrack vtrack = null;
        if(nSendType == 2)
            vtrack = m_localVideoTrackr_small;

    	if (localSender == null) {
            String strCsid = m_tEngineParames.getStrCsid();
    		List<String> streamIdList = new ArrayList<String>();
    		streamIdList.add(strCsid);
    		
    		// For video, createVideoTrack also sets m_localVideoTrackr_small, which the
    		// small-sender branch below picks up.
    		if(null == itrack){
    			if(nSendType == 2){
    				itrack = createVideoTrack();
    			} else {
    				itrack = createAudioTrack();
    			}
    		}
			localSender = m_peerConnection.addTrack(itrack, streamIdList);
            Log.d(TAG, "AddTrack :Big " + nSendType);

			if(nSendType == 2){
	    		m_localVideoSender = localSender;
	    	}else{
	    		m_localAudioSender = localSender;
	    	}
    	}
        else
            syncSender(localSender, itrack);

        // Only video has a small stream, so audio stops here.
        if(nSendType == 1)
            return;

		if(localSender_Small == null) {
			String strCsid = m_tEngineParames.getStrCsid();
            List<String> streamIdList = new ArrayList<String>();
            streamIdList.add(strCsid);

            // the small track may have been created by createVideoTrack() above
            if(vtrack == null)
            {
                if(nSendType == 2) {
                    vtrack = m_localVideoTrackr_small;
                }
            }

	        // With no sub source the small track is null, and no small sender is added.
	        if(nSendType == 2 && vtrack != null) {
                localSender_Small = m_peerConnection.addTrack(vtrack, streamIdList);
                Log.d(TAG, "AddTrack :small1 " + nSendType);
            }
			// Stored even when null, so a later AddTrack call tries to add the small sender again.
			m_localVideoSender_small = localSender_Small;
    	}
        else
            syncSender(localSender_Small, vtrack);
    }

    /**
     * Puts the track back on a sender that removeTrack detached. It finds the sender's transceiver
     * by sender id and turns sending back on: RECV_ONLY becomes SEND_RECV and INACTIVE becomes
     * SEND_ONLY. Other directions are left as they are.
     */
    private void syncSender(RtpSender localSender, MediaStreamTrack itrack){
        localSender.setTrack(itrack, false);
        for(RtpTransceiver ts : m_peerConnection.getTransceivers()){
            if(ts.getSender().id().equals(localSender.id())){
                if(ts.getDirection() == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) {
                    ts.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
                } else if( ts.getDirection() == RtpTransceiver.RtpTransceiverDirection.INACTIVE){
                    ts.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
                }
                break;
            }
        }
    }
    /**
     * These constraints are passed to both createOffer and createAnswer; here they only turn off
     * the CPU overuse detection option.
     */
    private void createMediaConstraintsInternal() {
        // Create SDP constraints.
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googCpuOveruseDetection", "false"));
    }
    
    private void createPeerConnectionInternal() {
        // Without a factory, m_peerConnection stays null and m_bIsInited stays false.
        if (m_factory == null) {
        	Log.e(TAG, "Peerconnection factory is not created");
            return;
        }
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();

        // ICE servers are set only in P2P mode; otherwise the list is empty and ICE has no STUN or
        // TURN server to use.
        if(m_tEngineParames.p2pflag){
            // An entry with an empty URI is skipped; TURN goes into the list before STUN.
            if(!m_turnCfg.strUri.isEmpty()) {
                Log.d(TAG, "P2P  turnCfg: " + m_turnCfg.strUri);
                iceServers.add(new PeerConnection.IceServer(m_turnCfg.strUri, m_turnCfg.strUsr, m_turnCfg.strPwd));
            }
            if(!m_stunCfg.strUri.isEmpty()) {
                Log.d(TAG, "P2P  stunCfg: " + m_stunCfg.strUri);
                iceServers.add(new PeerConnection.IceServer(m_stunCfg.strUri, m_stunCfg.strUsr, m_stunCfg.strPwd));
            }
        }

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // Only UDP candidates are gathered, RTCP must share the RTP transport, and gathering
        // continues after the first candidates are found.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // DTLS-SRTP follows the engine parameter.
        rtcConfig.enableDtlsSrtp = m_tEngineParames.isEnable_srtp();
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        Log.d(TAG, "createPeerConnection start Create peer connection.");
        m_peerConnection = m_factory.createPeerConnection(rtcConfig, m_pcObserver);
        m_bIsInited = true;
    }

    @Override
    public void createOffer() {
        Log.d(TAG, "sdp onCreateSuccess createOffer");
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "createOffer Begin: ");
        // The result arrives in SDPObserver.onCreateSuccess, which applies it locally and reports
        // it.
        m_peerConnection.createOffer(m_sdpObserver, sdpMediaConstraints);
    }
    
    public VideoTrack getVTrack(String strid){
    	return m_remoteVideoTracks.get(strid);
    }
    
    @Override
    public void createAnswer() {
        
        Log.d(TAG, "sdp onCreateSuccess createAnswer");
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "createAnswer Begin: ");

        // Called from setRemoteDescription when the remote description is an offer.
        m_peerConnection.createAnswer(m_sdpObserver, sdpMediaConstraints);
    }
    
    @Override
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        // Candidates that arrive before the connection exists or after closePeer are dropped
        // without a log.
        if (m_peerConnection != null) {
            m_peerConnection.addIceCandidate(candidate);
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "addRemoteIceCandidate Begin: " + candidate.toString());
        }
    }

    @Override
    public void setRemotePeerPar(final String par) {
    	// Local and remote parameters go through the same setter; the "remote:" or "local:" prefix
    	// tells the connection which side the string belongs to.
    	String strPar = "remote:" + par;
        Log.d(TAG, "setRemotePeerPar par. " + strPar);
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "setRemotePeerPar Begin: " + strPar);

        m_peerConnection.setPeerParams(strPar);
    }

    @Override
    public void setLocalPeerPar(final String par) {
        String strPar = "local:" + par;
        Log.d(TAG, "setLocalPeerPar par. " + strPar);
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "setLocalPeerPar Begin: " + strPar);

        m_peerConnection.setPeerParams(strPar);
    }

    /**
     * One class serves both create and set callbacks. A successful set only logs, and both failure
     * kinds report code 2 to the peer observer.
     */
    private class SDPObserver implements SdpObserver {
    	SDPObserver(SessionDescription sessionDescription, boolean bIsLocalDes)
        {
        }
    	@Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            final String sdpDescription = origSdp.description;
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "onCreateSuccess type：" + origSdp.type + " sdpDescription: " + origSdp.description);

            // The SDP is applied as the local description unchanged. The posted OnSucceed call
            // does not wait for that set to finish, and a failed set is reported later through
            // onSetFailure.
            final SessionDescription sdp = new SessionDescription(origSdp.type, sdpDescription);
            m_peerConnection.setLocalDescription(new SDPObserver(sdp, true), sdp);
            m_handler.post(new Runnable() {
            	@Override
                public void run() {
                    m_sdk_peer_observer.OnSucceed(sdp, m_peerid);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            Log.d(TAG, "sdp onSetSuccess");
        }

        @Override
        public void onCreateFailure(final String error) {
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "onCreateFailure Begin: " + error);

            m_handler.post(new Runnable() {
            	@Override
                public void run() {
            		m_sdk_peer_observer.onFailed(2, error, m_peerid);
                }
            });
        }

        @Override
        public void onSetFailure(final String error) {
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "onSetFailure Begin: " + error);
            Log.d(TAG, "sdp onSetFailure error" + error);
            m_handler.post(new Runnable() {
            	@Override
                public void run() {
            		m_sdk_peer_observer.onFailed(2, error, m_peerid);
                }
            });
        }
    }

    public class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
        	// Every local candidate is forwarded on the main thread; none are filtered or kept.
        	m_handler.post(new Runnable() {
            	@Override
                public void run() {
            		m_sdk_peer_observer.onIceCandidate(candidate, m_peerid);
                }
            });
        }

        @Override
        public void onAddStream(final MediaStream mediaStream) {
        }


        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        	Log.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onDataChannel(final DataChannel dataChannel) {
            // Data channel is not used in this application.
        }
        
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState)
        {
        }
        
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {

        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
           
        }
        
        @Override
        public void onAddTrack(final RtpReceiver receiver, MediaStream[] ms) {
            // Non-video tracks are reported right away on the callback thread and are not stored.
            // Video tracks are stored in both maps and reported from the main thread. The first
            // stream's id is used as the stream id.
            final MediaStreamTrack track = receiver.track();
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "onAddTrack Begin: " + track.kind());
            if(!(track instanceof VideoTrack)){
                final String streamid = ms[0].getId();
                final String trackid =  track.id();
                m_sdk_peer_observer.OnAddStream(streamid, obj_stream.STREAM_TYPE_AUDIO, trackid, m_peerid);
            	return;
            }

            final String streamid = ms[0].getId();
            final String trackid =  track.id();
            m_handler.post(new Runnable() {
                public void run() {
                    m_remoteVideoTracks.put(streamid, (VideoTrack) track);
                    m_tracksID2csid.put(trackid, streamid);
                    m_sdk_peer_observer.OnAddStream(streamid, obj_stream.STREAM_TYPE_VIDEO, trackid, m_peerid);
                }
            });
        }

        @Override
        public void onRemoveTrack(RtpReceiver rr) {
            // Only video removals are reported, and only for track ids that onAddTrack recorded.
            // The map entry stays until RemoveTrack(String, String) drops it.
            final MediaStreamTrack track = rr.track();
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "onRemoveTrack Begin: " + track.kind());
            if(!(track instanceof VideoTrack)){
                return;
            }
            final String trackid =  track.id();
            m_handler.post(new Runnable() {
                public void run() {
                    String streamid = m_tracksID2csid.get(trackid);
                    if(streamid == null)
                        return;
                    ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "onRemoveTrack streamid: " + streamid);
                    Log.d(TAG, "onRemoveTrack. trackid " + trackid + " streamid  " + streamid);
                    m_sdk_peer_observer.OnRemoveStream(streamid, obj_stream.STREAM_TYPE_VIDEO, trackid, m_peerid);
                }
            });
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            
        }

        @Override
        public void onTrack(RtpTransceiver rt) {
            Log.d(TAG, "onTrack: " + rt.isStopped());
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /**
     * Both tracks use the peer id as their track id. In P2P mode they start enabled; otherwise
     * they start disabled until PauseSend enables them. The small track is built only when the
     * engine returns a "subsources" source.
     */
    private VideoTrack createVideoTrack() {
        m_localVideoTrack = m_factory.createVideoTrack(m_peerid,m_engine.getVSource("mainsources"));
        if(m_tEngineParames.p2pflag){
            m_localVideoTrack.setEnabled(true);
        } else{
            m_localVideoTrack.setEnabled(false);
        }
        //大小码流
        VideoSource subSource = m_engine.getVSource("subsources");
        if(subSource != null){
            m_localVideoTrackr_small = m_factory.createVideoTrack(m_peerid,subSource);
            if(m_tEngineParames.p2pflag)
                m_localVideoTrackr_small.setEnabled(true);
            else
                m_localVideoTrackr_small.setEnabled(false);
        }
        return m_localVideoTrack;
    }
    public VideoTrack getSmallTarck(){
    	return m_localVideoTrackr_small;
    }
    @Nullable
    private AudioTrack createAudioTrack() {
    	m_localAudioTrack = m_factory.createAudioTrack(m_peerid,m_engine.getASource());
    	m_localAudioTrack.setEnabled(true);
        return m_localAudioTrack;
    }

	/**
	 * Disposes both local video tracks, builds new ones from the current sources, and swaps them
	 * into the existing senders without renegotiating. When small streams are enabled, the stored
	 * big and small flags are reapplied; otherwise the big track is enabled.
	 */
	public void updateTrack(boolean isEnableSmall) {
		if(m_localVideoTrack != null){
			m_localVideoTrack.dispose();
			m_localVideoTrack = null;
		}
		if(m_localVideoTrackr_small != null){
			m_localVideoTrackr_small.dispose();
			m_localVideoTrackr_small = null;
		}
		createVideoTrack();
		if(m_tEngineParames.getIsEnableSmall(isEnableSmall)){
			if(m_localVideoTrack != null)
				m_localVideoTrack.setEnabled(m_bIsBigEnable);
			if(m_localVideoTrackr_small != null)
				m_localVideoTrackr_small.setEnabled(m_bIsSmallEnable);
		} else{
			if(m_localVideoTrack != null)
				m_localVideoTrack.setEnabled(true);
		}
        // Senders are left untouched when AddTrack has not created them yet.
        if(m_localVideoSender != null)
		    m_localVideoSender.setTrack(m_localVideoTrack, false);
        if(m_localVideoSender_small != null && m_localVideoTrackr_small != null)
		    m_localVideoSender_small.setTrack(m_localVideoTrackr_small, false);
	}
	
	@Override
	public void setRemoteDescription(SessionDescription sdp){
		 if (m_peerConnection == null) {
	            return;
	        }
	        String sdpDescription = sdp.description;
	        final SessionDescription remoteSdp = 
	            new SessionDescription(sdp.type, sdpDescription);

            m_peerConnection.setRemoteDescription(new SDPObserver(remoteSdp, false), remoteSdp);
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "setRemoteDescription Begin: " + remoteSdp.type + "sdpDescription:" + remoteSdp.description);

            if(sdp.type == SessionDescription.Type.OFFER){
                createAnswer();
            }
	}
	
	@Override
	public void closePeer(){
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "1111SDK closePeer Begin");

        if(!m_bIsInited)
            return;
		Log.d(TAG, "closePeer Closing peer connection.");
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "222 SDK closePeer Begin");

        if (m_peerConnection != null) {
            RemoveTrack(2);
            RemoveTrack(1);
        	m_peerConnection.dispose();
            m_peerConnection = null;

            m_localVideoTrack = null;
            m_localAudioTrack = null;
            m_localAudioSender = null;
            m_localVideoSender = null;
            m_localVideoTrackr_small = null;
            m_localVideoSender_small = null;

        }
        Log.d(TAG, "Closing audio source.");
        if (m_audioSource != null) {
        	m_audioSource.dispose();
        	m_audioSource = null;
        }
        // Remote maps are cleared without OnRemoveStream calls, so the observer must drop its own
        // state for this peer.
        m_remoteVideoTracks.clear();
        m_tracksID2csid.clear();
        Log.d(TAG, "Closing peer connection done.");


        m_bIsInited = false;
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK closePeer End");
	}
}
