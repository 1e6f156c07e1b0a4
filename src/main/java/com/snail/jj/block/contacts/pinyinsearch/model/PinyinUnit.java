/*
 * A parcelable segment of a split name, carrying a flag, a start position in the name and a list
 * of PinyinBaseUnit pairs. The Parcel constructor reads the fields back in exactly the order that
 * writeToParcel writes them.
 */
package com.snail.jj.block.contacts.pinyinsearch.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One segment of a name: a Chinese char (isPinyin, with its readings) or a run of other chars,
 * starting at startPosition in the name.
 */
public class PinyinUnit implements Parcelable {
    private boolean mPinyin;
    private int mStartPosition;
    private List<PinyinBaseUnit> mPinyinBaseUnitIndex = new ArrayList<>();

    public PinyinUnit() {
        super();
    }

    protected PinyinUnit(Parcel in) {
        // Reads must mirror writeToParcel: the flag byte, the start position, the count, then two
        // strings per unit. Changing one side alone misreads everything after it.
        mPinyin = in.readByte() != 0;
        mStartPosition = in.readInt();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The two strings go to the PinyinBaseUnit constructor in the order they were written:
            // the original string first, then the pinyin.
            mPinyinBaseUnitIndex.add(new PinyinBaseUnit(in.readString(), in.readString()));
        }
    }

    public boolean isPinyin() {
        return mPinyin;
    }

    public void setPinyin(boolean pinyin) {
        mPinyin = pinyin;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(int startPosition) {
        mStartPosition = startPosition;
    }

    public List<PinyinBaseUnit> getPinyinBaseUnitIndex() {
        return mPinyinBaseUnitIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mPinyin ? 1 : 0));
        dest.writeInt(mStartPosition);
        // The count is written first so the reader knows how many string pairs follow; an empty
        // list writes only 0.
        dest.writeInt(mPinyinBaseUnitIndex.size());
        for (PinyinBaseUnit unit : mPinyinBaseUnitIndex) {
            dest.writeString(unit.getOriginalString());
            dest.writeString(unit.getPinyin());
        }
    }

    public static final Creator<PinyinUnit> CREATOR = new Creator<PinyinUnit>() {
        @Override
        public PinyinUnit createFromParcel(Parcel in) {
            return new PinyinUnit(in);
        }

        @Override
        public PinyinUnit[] newArray(int size) {
            return new PinyinUnit[size];
        }
    };
}
