package com.snail.protosdk;

public class NetStatusReport {
    /**
     * Levels as stored: good 0 (int default), normal 1, worse 2, bad 3, worst 4.
     */
    public static int net_good;//网络质量好
    public static int net_bad=3;//网络质量差
    public static int net_normal=1;//网络质量一般
    public static int net_worse=2;//网络质量差
    public static int net_worst=4;//网络质量差

    public int iRtt;//TCP 网络往返时间
    public int iUdpRtt;//UDP 网络往返时间
    public int iUpSnum; //用户没有上行,则返回0
    public int iDownSnum; //全部用户都没有下行,则返回0

    public int iDownTotalLossRate;    //下行总丢包率
    public int iDownNetLossRate;      //下行网络丢包率
    public int iUpTotalLossRate;      //上传总丢包率
    public int iUpNetLossRate;        //上传网络丢包率

    public int iDownBand;             //下载带宽
    public int iDownBandN;            //下载带宽显示,无论有无下行都返回这个
    public int iUpBand;               //上行带宽
    public int iUpBandN;              //上行带宽显示,无论有无上行都返回这个


    /**
     * Quality fields are plain ints; their scale is not defined in this class.
     */
    public int iPeerQ;                //对端质量
    public int iSelfUpQ;              //上行质量
    public int iSelfDownQ;            //下行质量
}
