/*
 * Holds one canteen dish so that it can be passed between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * lists must change together. A mismatch shifts every later field, for example reading price into
 * type. CREATOR is what the platform calls to rebuild instances and arrays.
 */
package com.snail.jj.block.oa.snail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 食堂菜单中的一道菜 */
public class CanteenItem implements Parcelable {

    private String id;
    private String name;
    private int type;
    private int price;
    /**
     * Exposed as isPackage and setPackage rather than under the field's own name.
     */
    private boolean packageMeal;
    private int packagePrice;
    private String stock;
    private String img;
    private String description;
    private int orderCount;
    private int allCount;

    public CanteenItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isPackage() {
        return packageMeal;
    }

    public void setPackage(boolean packageMeal) {
        this.packageMeal = packageMeal;
    }

    public int getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(int packagePrice) {
        this.packagePrice = packagePrice;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    protected CanteenItem(Parcel in) {
        // Null strings survive the round trip because Parcel writes and reads null strings.
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        price = in.readInt();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        packageMeal = in.readByte() != 0;
        packagePrice = in.readInt();
        stock = in.readString();
        img = in.readString();
        description = in.readString();
        orderCount = in.readInt();
        allCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(price);
        // Writes 1 for true and 0 for false, the encoding the constructor's readByte check
        // expects.
        dest.writeByte((byte) (packageMeal ? 1 : 0));
        dest.writeInt(packagePrice);
        dest.writeString(stock);
        dest.writeString(img);
        dest.writeString(description);
        dest.writeInt(orderCount);
        dest.writeInt(allCount);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Must be public static and named CREATOR for the platform to find it when unparceling.
     */
    public static final Creator<CanteenItem> CREATOR = new Creator<CanteenItem>() {
        @Override
        public CanteenItem createFromParcel(Parcel in) {
            return new CanteenItem(in);
        }

        @Override
        public CanteenItem[] newArray(int size) {
            // Returns an array filled with nulls at the requested size, for unparceling arrays.
            return new CanteenItem[size];
        }
    };
}
