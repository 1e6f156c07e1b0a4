/*
 * Holds an upload result of an int state and six strings and passes it through a Parcel.
 * writeToParcel writes state first, then code, desc, obj, validateResults, fileUploadPath and
 * fileMd5, and both readFromParcel and the Parcel constructor read them back in that same order.
 * toString prints every field.
 */
package com.snail.jj.net.product.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadAvatarResultBean implements Parcelable{
    /**
     * state : 1
     * code : 0
     * desc : 上传成功
     * obj : 2065ae5160160bd1e1366d36dfb3d455/f5cfa3940ea68244cf521637d72b08433a28b04b.jpeg
     * validateResults : null
     * fileUploadPath : 2065ae5160160bd1e1366d36dfb3d455/f5cfa3940ea68244cf521637d72b08433a28b04b.jpeg
     * fileMd5 : 666eddf45a684b6b4cd2d0e5464bbee7
     */

    private int state;
    /**
     * A String here, unlike the int code in ResultBean, so any numeric check needs parsing first.
     */
    private String code;
    private String desc;
    private String obj;
    /**
     * Kept as a plain string; nothing here parses it.
     */
    private String validateResults;
    private String fileUploadPath;
    private String fileMd5;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getValidateResults() {
        return validateResults;
    }

    public void setValidateResults(String validateResults) {
        this.validateResults = validateResults;
    }

    public String getFileUploadPath() {
        return fileUploadPath;
    }

    public void setFileUploadPath(String fileUploadPath) {
        this.fileUploadPath = fileUploadPath;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    @Override
    public String toString() {
        // String concatenation renders unset fields as the text null, so this never throws on a
        // partly filled bean.
        return "UploadAvatarResultBean{" +
                "state=" + state +
                ", code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", obj='" + obj + '\'' +
                ", validateResults='" + validateResults + '\'' +
                ", fileUploadPath='" + fileUploadPath + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the Parcel format; readFromParcel and the Parcel constructor repeat it, so
        // adding or moving a field means changing all three.
        out.writeInt(this.state);
        out.writeString(this.code);
        out.writeString(this.desc);
        out.writeString(this.obj);
        out.writeString(this.validateResults);
        out.writeString(this.fileUploadPath);
        out.writeString(this.fileMd5);
    }

    /**
     * Refills an existing instance instead of creating one and overwrites all seven fields; the
     * Parcel must be positioned at data that writeToParcel produced.
     */
    public void readFromParcel(Parcel in) {
        this.state = in.readInt();
        this.code = in.readString();
        this.desc = in.readString();
        this.obj = in.readString();
        this.validateResults = in.readString();
        this.fileUploadPath = in.readString();
        this.fileMd5 = in.readString();
    }

    /**
     * Declared because the Parcel constructor removes the implicit no-argument one; state starts
     * at 0 and the strings at null.
     */
    public UploadAvatarResultBean() {
    }

    protected UploadAvatarResultBean(Parcel in) {
        this.state = in.readInt();
        this.code = in.readString();
        this.desc = in.readString();
        this.obj = in.readString();
        this.validateResults = in.readString();
        this.fileUploadPath = in.readString();
        this.fileMd5 = in.readString();
    }

    /**
     * createFromParcel delegates to the protected constructor; newArray only allocates a
     * null-filled array of the given size.
     */
    public static final Creator<UploadAvatarResultBean> CREATOR = new Creator<UploadAvatarResultBean>() {
        @Override
        public UploadAvatarResultBean createFromParcel(Parcel source) {
            return new UploadAvatarResultBean(source);
        }

        @Override
        public UploadAvatarResultBean[] newArray(int size) {
            return new UploadAvatarResultBean[size];
        }
    };
}
