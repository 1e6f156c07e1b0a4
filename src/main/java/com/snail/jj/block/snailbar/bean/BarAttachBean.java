/*
 * Serializable segment of post content with size, content and description fields; type starts at 1
 * and picSizeOK starts true.
 */
package com.snail.jj.block.snailbar.bean;

import java.io.Serializable;

public class BarAttachBean implements Serializable{

    private static final long serialVersionUID = 1L;
    /** 1:纯文本 2:图片链接地址 3:部分文本 **/
    public int type = 1;
    public String filesize;
    public String content;
    public String desc;

    public boolean picSizeOK = true;

}
