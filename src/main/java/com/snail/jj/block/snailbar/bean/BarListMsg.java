/*
 * A paged forum thread list under Variables. page starts at 1, and hasMore stays true while page
 * is at most totalpage.
 */
package com.snail.jj.block.snailbar.bean;

import java.util.List;

/**
 * 描述：版块列表相关
 */

public class BarListMsg {

    public MainBean Variables;

    public static class MainBean {
        public int totalpage;
        public int tpp;

        public int page = 1;   //当前页。


        public boolean hasMore() {
            return page <= totalpage;
        }
        public List<BarListItem> forum_threadlist;

    }
}
