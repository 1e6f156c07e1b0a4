/*
 * Loads either the recent or the frequent contact list for a view and hands it to that view on the
 * main thread. The view's type, read once in the constructor, picks the source inside
 * processQuery; onQueryComplete wraps the result in a message with what = 1, and the main-looper
 * handler passes the list to setAdapterDataSet.
 */
package com.snail.jj.block.contacts.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.snail.jj.block.contacts.cache.FrequentCache;
import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.block.contacts.ui.fragment.ICommentContactView;
import com.snail.jj.db.manager.MySqlFactory;

import java.util.List;
import java.util.Map;

/**
 * 最近联系人/常用联系人presenter
 */
public class CommonContactPresenter {
    private ContactQueryHandler mContactQueryHandler = null;
    private ICommentContactView contactView;
    private int type;
    /**
     * Bound to the main looper, so the view is updated on the UI thread whichever thread delivers
     * the result.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                List data = (List) msg.obj;
                contactView.setAdapterDataSet(data);
            }
        }
    };

    public CommonContactPresenter(ICommentContactView commentContactView) {
        this.contactView = commentContactView;
        this.type = contactView.getType();
        mContactQueryHandler = new ContactQueryHandler();
    }

    public void startAsyncQuery() {
        // Token 0 is the only token this presenter uses, so the cancel targets any earlier request
        // it made.
        mContactQueryHandler.cancelOperation(0);
        mContactQueryHandler.startQuery(0);
    }

    private class ContactQueryHandler extends CustomQueryHandler {
        @Override
        protected Object processQuery(int token, String param, Map<String, Object> paramMap) {
            //最近联系人
            if (1 == type) {
                return MySqlFactory.getInstance().getRecentEmpDbManager().queryRecentEmployees();
            } else {
                //常用联系人
                return FrequentCache.getInstance().getFrequentEmpCache();
            }
        }

        @Override
        protected void onQueryComplete(int token, Object obj) {
            super.onQueryComplete(token, obj);
            Message message=Message.obtain();
            message.what=1;
            message.obj=obj;
            handler.sendMessage(message);
        }
    }

}
