/*
 * Callbacks for refreshing canteen data after a menu item order is submitted for a weekday, or an
 * order is cancelled.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import com.snail.jj.block.oa.snail.bean.CanteenItem;
import com.snail.jj.block.oa.snail.bean.CanteenOrder;

import java.util.ArrayList;

public interface ICTRefreshData {

    void submitRefreshData(CanteenItem item, boolean shouldFenFan, ArrayList<String> submitIds, int weekDay);

    void cancelRefreshData(CanteenOrder order);
}
