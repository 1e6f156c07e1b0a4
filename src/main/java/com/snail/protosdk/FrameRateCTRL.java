/*
 * Throttles incoming frames: reset picks a target rate and a mode, and pass accepts or drops each
 * frame by its timestamp; only screen-share mode ever drops a frame.
 */
package com.snail.protosdk;

import java.util.LinkedList;
import java.util.List;

public class FrameRateCTRL {

    public FrameRateCTRL(){
    }

    public void reset(int fps, boolean screen_share){
        m_desfps     = fps;
        m_bcreen_share = screen_share;
        if( m_bcreen_share ){
            // Smallest gap between accepted frames, in recv_ts units at 1000 per second, with 3
            // fps of headroom: fps 15 gives 1000/18 = 55 by integer division.
            m_min_frame_itvl = s_span_val/(m_desfps + 3);
        }else {
            m_pass_frames.clear();
            m_recv_frame_num = 0;
            m_OVER_recvent_time = 0;
        }
    }

    final int s_span_val = 1000;

    int m_desfps = 0;
    boolean m_bcreen_share = false;
    long m_last_recv_frame_time = 0;
    long m_min_frame_itvl = 0;
    List<Long> m_pass_frames     = new LinkedList<Long>();
    int m_recv_frame_num = 0;

    int     m_frame_drop_frames = 0;//掉帧数
    int     m_OVER_FRAME_COUNT = 0;//判断帧率超过
    long    m_OVER_recvent_time = 0; //判断帧率超过
    int     m_dropflag = 0;//掉帧标志


    public boolean pass(long recv_ts){
        if( m_bcreen_share ){
            // Drops a frame that arrives sooner than the gap after the last accepted one; the
            // first frame passes, and reset leaves the last accepted time untouched.
            if( 0!=m_last_recv_frame_time && (recv_ts-m_last_recv_frame_time) < m_min_frame_itvl){
                // drop...
                return false;
            }
            m_last_recv_frame_time = recv_ts;
        }
        return true;
    }

}
