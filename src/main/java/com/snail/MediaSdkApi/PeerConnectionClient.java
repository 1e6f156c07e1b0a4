package com.snail.MediaSdkApi;

/**
 * 和ojbc中的 peerConnection 相对应
 */
public class PeerConnectionClient {
    /**
     * Negotiation states in order; kPreAnswer lies between offer and answer.
     */
    static public final int kOffer = 0;
    static public final int kPreAnswer = 1;  //(answer generated but not set as local desc)
    static public final int kAnswer = 2;		//本地answer 或被answer, 双方开始协商connections;

}
