/*
 * Orders enterprise entries so that the one whose id matches Constants.SNAIL_ENTER_ID (ignoring
 * case) comes first, and the rest by name in reverse natural order. Pairs of AllAppBean.EntEntity
 * and pairs of EntsBean are handled the same way.
 */
package com.snail.jj.block.chat.helper;

import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.net.product.bean.AllAppBean;
import com.snail.jj.utils.Constants;

import java.util.Comparator;

public class ComComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // A null on either side counts as equal, and so does a pair of differing types, which
        // falls through to the final return 0.
        if (o1 == null || o2 == null) {
            return 0;
        } else if (o1 instanceof AllAppBean.EntEntity && o2 instanceof AllAppBean.EntEntity) {
            AllAppBean.EntEntity oa = (AllAppBean.EntEntity) o1;
            AllAppBean.EntEntity ob = (AllAppBean.EntEntity) o2;
            if (Constants.SNAIL_ENTER_ID.equalsIgnoreCase(oa.getEntId())) {
                return -1;
            } else if (Constants.SNAIL_ENTER_ID.equalsIgnoreCase(ob.getEntId())) {
                return 1;
            }
            if (oa.getEntName() != null && ob.getEntName() != null) {
                // The arguments are swapped to give descending order: names "B" and "A" give a
                // positive result, so "B" sorts first. A null name on either side returns 0.
                return ob.getEntName().compareTo(oa.getEntName());
            }
        } else if (o1 instanceof EntsBean && o2 instanceof EntsBean) {
            EntsBean oa = (EntsBean) o1;
            EntsBean ob = (EntsBean) o2;
            if (Constants.SNAIL_ENTER_ID.equalsIgnoreCase(oa.getSEntId())) {
                return -1;
            } else if (Constants.SNAIL_ENTER_ID.equalsIgnoreCase(ob.getSEntId())) {
                return 1;
            }
            if (oa.getSEntName() != null && ob.getSEntName() != null) {
                return ob.getSEntName().compareTo(oa.getSEntName());
            }
        }
        return 0;
    }
}
