/*
 * A list of post types, where each typeid starts as an empty string rather than null.
 */
package com.snail.jj.block.snailbar.bean;

import java.util.List;

/**
 * 描述：帖子分类
 */

public class BarPostTypeBean {

    public List<MainBean> types;

    public static class MainBean {

        public String typeid = "";
        public String typename;

    }
}
