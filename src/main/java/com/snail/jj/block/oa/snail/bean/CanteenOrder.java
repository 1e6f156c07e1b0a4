/*
 * Holds one canteen order so that it can be passed as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same ten fields in the same order: id, name, menuId, type, mealType,
 * package flag, price, img, orderDate, location. Adding or reordering a field in one without the
 * other corrupts every field after it.
 */
package com.snail.jj.block.oa.snail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 食堂的一份订单 */
public class CanteenOrder implements Parcelable {

    private String id;
    private String name;
    /**
     * Has a setter but no getter, yet it is still written to and read from the parcel.
     */
    private String menuId;
    private int type;
    private int mealType;
    private boolean packageMeal;
    private int price;
    private String img;
    private String orderDate;
    /**
     * Has only a setter like menuId, and it is the last field in the parcel order.
     */
    private String location;

    public CanteenOrder() {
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

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMealType() {
        return mealType;
    }

    public void setMealType(int mealType) {
        this.mealType = mealType;
    }

    public boolean isPackage() {
        return packageMeal;
    }

    public void setPackage(boolean packageMeal) {
        this.packageMeal = packageMeal;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    protected CanteenOrder(Parcel in) {
        id = in.readString();
        name = in.readString();
        menuId = in.readString();
        type = in.readInt();
        mealType = in.readInt();
        // The package flag travels as a single byte, and a nonzero byte reads as true.
        packageMeal = in.readByte() != 0;
        price = in.readInt();
        img = in.readString();
        orderDate = in.readString();
        location = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(menuId);
        dest.writeInt(type);
        dest.writeInt(mealType);
        dest.writeByte((byte) (packageMeal ? 1 : 0));
        dest.writeInt(price);
        dest.writeString(img);
        dest.writeString(orderDate);
        dest.writeString(location);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this public static field by the name CREATOR in order to rebuild orders.
     */
    public static final Creator<CanteenOrder> CREATOR = new Creator<CanteenOrder>() {
        @Override
        public CanteenOrder createFromParcel(Parcel in) {
            return new CanteenOrder(in);
        }

        @Override
        public CanteenOrder[] newArray(int size) {
            return new CanteenOrder[size];
        }
    };
}
