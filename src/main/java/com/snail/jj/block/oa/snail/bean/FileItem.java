/*
 * A file-browser entry that wraps a File and links to its parent entry so a path can be walked
 * upward. It also carries the file's extension and a checked flag for selection.
 */
package com.snail.jj.block.oa.snail.bean;

import java.io.File;

/** 文件浏览中的一项 */
public class FileItem {

    private File file;
    private FileItem parent;
    private String fileExt;
    private boolean checked;

    public FileItem() {
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public FileItem getParent() {
        return parent;
    }

    public void setParent(FileItem parent) {
        this.parent = parent;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
