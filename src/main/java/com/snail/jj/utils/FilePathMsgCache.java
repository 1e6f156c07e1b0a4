package com.snail.jj.utils;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息本地文件路径缓存（files_path 表），以消息id为键
 */
public class FilePathMsgCache {
    private static final FilePathMsgCache instance = new FilePathMsgCache();
    private final Map<String, LocalFileBean> cache = new HashMap<>();

    public static FilePathMsgCache getIntance() {
        return instance;
    }

    public LocalFileBean get(String messageId) {
        synchronized (cache) {
            if (cache.containsKey(messageId)) {
                return cache.get(messageId);
            }
        }
        LocalFileBean bean = MySqlFactory.getInstance().getFilesPathDbManager().queryFilePathByMessageId(messageId);
        if (bean != null) {
            synchronized (cache) {
                cache.put(messageId, bean);
            }
        }
        return bean;
    }

    public void set(String messageId, LocalFileBean bean) {
        synchronized (cache) {
            cache.put(messageId, bean);
        }
    }

    public void deleteByMessageId(String messageId) {
        synchronized (cache) {
            cache.remove(messageId);
        }
        List<String> ids = new ArrayList<>();
        ids.add(messageId);
        MySqlFactory.getInstance().getFilesPathDbManager().deleteByMessageIdList(ids);
    }

    /**
     * 删除该会话全部消息的文件路径，需在删除聊天记录之前调用
     */
    public void deleteByChatJid(String chatJid) {
        List<MessageBean> list = MySqlFactory.getInstance().getChatManager()
                .queryMessgListByTableName(ChatUtils.getChildDbName(chatJid));
        if (list == null || list.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        synchronized (cache) {
            for (MessageBean bean : list) {
                ids.add(bean.getMessageId());
                cache.remove(bean.getMessageId());
            }
        }
        MySqlFactory.getInstance().getFilesPathDbManager().deleteByMessageIdList(ids);
    }
}
