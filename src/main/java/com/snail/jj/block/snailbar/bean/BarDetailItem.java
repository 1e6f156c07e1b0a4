/*
 * Holds a thread detail page. Variables carries the thread header (MsgBean), one page of replies
 * (ListBean) and the paging counters. Each reply keeps its body as a list of BarAttachBean
 * segments, with any quoted replies as plain strings.
 */
package com.snail.jj.block.snailbar.bean;

import java.io.Serializable;
import java.util.List;

public class BarDetailItem {

    public MainBean Variables;

    public static class MainBean {

        public String formhash;
        public String shareurl;
        public MsgBean thread;
        public List<ListBean> postlist;

        public int page ;   //-            当前页
        public int ppp ;   //-              每页回复数
        public int totalpage;   //-        评论总页数


        /**
         * Compares inclusively, so page 3 of 3 still returns true and page 4 of 3 returns false.
         */
        public boolean hasMore() {
            return page <= totalpage;
        }

        /**
         * Serializable, unlike the enclosing beans, so one reply can be written into an Intent or
         * Bundle on its own; a nested message list must hold BarAttachBean, which is also
         * Serializable.
         */
        public static class ListBean  implements Serializable {

            private static final long serialVersionUID = 1L;

            public String nickname;
            public String pid;
            public int recommendcount; //点赞数目
            public String floor; //楼层
            public String dateline; //发表时间
            public boolean reportauthority; //是否可以举报这条回复
            public String avatar; //头像
            public int gender; //根据1、2、3 显示不同的头像
            public List<BarAttachBean> message;
            public List<String> quote;    // -  引用的回复

        }

        public static class MsgBean {
            public String tid; //帖子id
            public String fid; // 版块id
            public String typename; //板块
            public String dateline; //发表时间
            public String replies; //回复数
            public String authorid; //作者id
            public String subject; //标题
            public String nickname; //昵称
            public String views; //浏览数目

        }

    }
}
