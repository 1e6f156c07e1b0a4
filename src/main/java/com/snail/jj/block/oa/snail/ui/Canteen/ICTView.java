/*
 * Contract for a canteen screen: show or hide a tip, receive all display values with menu items
 * and orders, and update the work address.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import com.snail.jj.block.oa.snail.bean.CanteenItem;
import com.snail.jj.block.oa.snail.bean.CanteenOrder;

import java.util.List;

public interface ICTView {

    void tipShow();

    void tipMiss();

    void updateData(String showString, Boolean remark, int status, int isHaveFenfanOrder, String address, int totalPrice, List<CanteenItem> menusList, List<CanteenOrder> orders);

    void updateLocation(String workAddr);

}
