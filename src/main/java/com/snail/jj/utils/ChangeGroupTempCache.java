/*
 * Holds the ids of groups whose group avatar must be rebuilt. Ids are added when a group changes
 * and removed once handled. It is a single shared instance whose synchronized methods guard one
 * set.
 */
package com.snail.jj.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * 成员或名称发生变化的群，群头像需要重新生成
 */
public class ChangeGroupTempCache {
    private static final ChangeGroupTempCache instance = new ChangeGroupTempCache();
    /**
     * A HashSet, so adding the same id twice keeps a single entry, and one remove clears it.
     */
    private final Set<String> groups = new HashSet<>();

    /**
     * The instance is created when the class loads, so every caller shares the same set.
     */
    public static ChangeGroupTempCache getIntance() {
        return instance;
    }

    public synchronized void add(String groupId) {
        groups.add(groupId);
    }

    public synchronized boolean contains(String groupId) {
        return groups.contains(groupId);
    }

    public synchronized void remove(String groupId) {
        groups.remove(groupId);
    }
}
