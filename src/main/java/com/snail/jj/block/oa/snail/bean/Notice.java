/*
 * Plain notice record with an id, title, content, link flag and address, a count, an author and a
 * time.
 */
package com.snail.jj.block.oa.snail.bean;

/** 公告 */
public class Notice {

    private int id;
    private String title;
    private String content;
    /**
     * link and linkAddress have setters but no getters, so their values cannot be read back
     * through this class.
     */
    private boolean link;
    private String linkAddress;
    private int count;
    private String author;
    /**
     * Stored as a string, so its format is whatever the caller sets.
     */
    private String time;

    public Notice() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
