/*
 * Runs a one-time pass over every table whose name starts with "chat2_", reading each table's
 * messages and writing them back through the chat manager. It records completion in user
 * preferences only when every table's update reported success, so one failed table makes the next
 * call redo all of them.
 */
package com.snail.jj.decrypt;

import android.util.Log;

import com.snail.jj.db.base.DBUtil;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public class DecryptUtils {

    public static void startDecry() {
        Log.i("DecryptUtils", "------startDecry");
        // Once the flag is set, later calls return at once without touching any table.
        boolean isDecry = SpUserUtils.getInstance().isDecry();
        if (isDecry) {
            return;
        }
        boolean isSuccessAll = true;

        List<String> totalTables = DBUtil.getInstance().getAllDetailDBNames("chat2_");
        for (String tableName : totalTables) {
            if (tableName.startsWith("chat2_")) {
                List<MessageBean> messageBeanList = MySqlFactory.getInstance().getChatManager().queryMessgListByTableName(tableName);

                boolean isSuccess = MySqlFactory.getInstance().getChatManager().updateMessage(tableName, messageBeanList);
                isSuccessAll = isSuccessAll & isSuccess;
                Log.i("DecryptUtils", "------tableName = " + tableName + "---isSuccess = " + isSuccess);
            }
        }
        Log.i("DecryptUtils", "------isSuccessAll = " + isSuccessAll);

        if (isSuccessAll) {
            SpUserUtils.getInstance().setDecry();
        }
    }

}
