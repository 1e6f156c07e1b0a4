/*
 * A forum category tree under Variables. Each FatherBean is a top-level category with its fid and
 * name and holds its SonBean child forums; formhash sits next to the catlist.
 */
package com.snail.jj.block.snailbar.bean;

import java.util.List;

public class BarMsg {

    public MainBean Variables;

    public static class MainBean {

        public List<FatherBean> catlist;
        public String formhash;

    }

    public static class FatherBean {

        public String fid;
        public String name;
        public List<SonBean> catForumList;

    }

    public static class SonBean {
        public String fid;
        public String name;
    }
}
