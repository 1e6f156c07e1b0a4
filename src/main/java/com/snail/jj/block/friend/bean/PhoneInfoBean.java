/*
 * Holds one phone contact (name and number) together with a sort letter derived from the name's
 * pinyin, a friend flag and the keywords that matched a search. Setting the name, through the
 * two-argument constructor or setName, recomputes the sort letter; the empty constructor leaves it
 * null. The Parcelable methods write and read the fields in a fixed order so the bean can be
 * passed between Android components. toEmpFriBean converts it into the friend bean used elsewhere,
 * with the number serving as the user id.
 */
package com.snail.jj.block.friend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.db.organi.test.EmpFriBean;

public class PhoneInfoBean implements Parcelable {
    private String name;
    private String number;
    private String sortLetter;
    private boolean isFriend;
    private String matchKeywords;


    public String getMatchKeywords() {
        return matchKeywords;
    }

    public void setMatchKeywords(String matchKeywords) {
        this.matchKeywords = matchKeywords;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    /**
     * Leaves every field unset, including the sort letter, until setName is called.
     */
    public PhoneInfoBean(){

    }

    public PhoneInfoBean(String name, String number){
        super();
        this.name = name;
        this.number = number;
        setSortLetter(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setSortLetter(name);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    /**
     * Takes a name, not a letter: the first pinyin character, upper-cased, is kept when it is A–Z
     * and otherwise becomes "#", e.g. pinyin "zhang" gives "Z". Empty pinyin makes substring
     * throw.
     */
    public void setSortLetter(String name) {
        String firstSpell = PinyinUtil.getPinYin(name).substring(0, 1).toUpperCase();

        if(firstSpell.matches("[A-Z]")){
            this.sortLetter = firstSpell.toUpperCase();
        }else{
            this.sortLetter = "#";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order name, number, sort letter, friend flag, keywords must match the Parcel
        // constructor exactly.
        parcel.writeString(this.name);
        parcel.writeString(this.number);
        parcel.writeString(this.sortLetter);
        // The boolean is stored as byte 1 or 0; any nonzero byte reads back as true.
        parcel.writeByte((byte) (this.isFriend?1:0));
        parcel.writeString(this.matchKeywords);
    }

    /**
     * Called by CREATOR; the sort letter is restored as written rather than recomputed from the
     * name.
     */
    protected PhoneInfoBean(Parcel in){
        this.name = in.readString();
        this.number = in.readString();
        this.sortLetter = in.readString();
        this.isFriend = in.readByte() != 0;
        this.matchKeywords = in.readString();
    }

    public static final Creator<PhoneInfoBean> CREATOR = new Creator<PhoneInfoBean>() {
        @Override
        public PhoneInfoBean createFromParcel(Parcel parcel) {
            return new PhoneInfoBean(parcel);
        }

        @Override
        public PhoneInfoBean[] newArray(int i) {
            return new PhoneInfoBean[i];
        }
    };

    /**
     * Only the name and number are carried over, the number as both user id and mobile; the sort
     * letter, friend flag and keywords are dropped.
     */
    public EmpFriBean toEmpFriBean() {
        EmpFriBean bean = new EmpFriBean();
        bean.setSUserid(number);
        bean.setSMobile(number);
        bean.setSName(name);
        return bean;
    }
}
