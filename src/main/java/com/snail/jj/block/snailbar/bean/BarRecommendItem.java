/*
 * One page of recommended threads, each with ids, author, message text, subject, time, reply
 * count, forum name and image addresses.
 */
package com.snail.jj.block.snailbar.bean;

import java.util.List;

/**
 * 描述：推荐的帖子
 */

public class BarRecommendItem {

    public int page;
    public int totalpage;

    /**
     * Compares inclusively, so page 2 with totalpage 2 still returns true.
     */
    public boolean hasMore() {
        return page <= totalpage;
    }

    public List<MainBean> recommendlist;

    public static class MainBean {

        public String tid;
        public String fid;
        public String avatar;
        public String nickname;
        public String message;
        public String subject;
        public String dateline;
        public String replies;
        public String forumname;
        public String authorid;
        public int gender;
        public List<String> imageSrc;

    }
}
