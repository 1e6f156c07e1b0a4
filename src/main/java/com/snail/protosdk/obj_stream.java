/*
 * Pairs a client id with a stream type, 1 for audio and 2 for video, both fixed at construction.
 */
package com.snail.protosdk;

public class obj_stream {
    public static int STREAM_TYPE_AUDIO = 1;
    public static int STREAM_TYPE_VIDEO = 2;
    private String m_id;
    private int m_type;

    public obj_stream(String id, int type){
        m_id = id;
        m_type = type;
    }

    public String getClientID() {
        return m_id;
    }

    public int streamtype(){
        return m_type;
    }
}
