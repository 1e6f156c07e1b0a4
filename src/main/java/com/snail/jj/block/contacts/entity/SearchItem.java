/*
 * Holds one search result group: an int type, a content object, the group's child entries and a
 * related object, all untyped.
 */
package com.snail.jj.block.contacts.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索结果分组（类型、标题、组内条目、"查看更多"对应的全部结果）
 */
public class SearchItem {
    private int mType;
    private Object mContent;
    /**
     * Created with the object and has no setter, so it is never null and callers fill the returned
     * list directly.
     */
    private List mChildContents = new ArrayList();
    private Object mRelate;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Object getContent() {
        return mContent;
    }

    public void setContent(Object content) {
        mContent = content;
    }

    public List getChildContents() {
        return mChildContents;
    }

    public Object getRelate() {
        return mRelate;
    }

    public void setRelate(Object relate) {
        mRelate = relate;
    }
}
