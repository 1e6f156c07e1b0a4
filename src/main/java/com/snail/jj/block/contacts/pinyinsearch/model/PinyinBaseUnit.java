/*
 * Pairs a piece of source text with one reading of it. PinyinUtil creates one per distinct
 * toneless reading of a Chinese character, or one for a non-Chinese run where the text and the
 * reading are the same string.
 */
package com.snail.jj.block.contacts.pinyinsearch.model;

public class PinyinBaseUnit implements Cloneable {
    private String mOriginalString;
    private String mPinyin;

    public PinyinBaseUnit(){
        super();
    }

    public PinyinBaseUnit(String originalString, String pinyin) {
        super();
        this.mOriginalString = originalString;
        this.mPinyin = pinyin;
    }

    public String getOriginalString() {
        return mOriginalString;
    }

    public void setOriginalString(String originalString) {
        this.mOriginalString = originalString;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public void setPinyin(String pinyin) {
        this.mPinyin = pinyin;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy; both fields are immutable Strings, so sharing them is
        // harmless.
        return super.clone();
    }
}
