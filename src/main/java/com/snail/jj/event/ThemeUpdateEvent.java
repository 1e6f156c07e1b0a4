package com.snail.jj.event;

/**
 * 主题已更新
 */
public class ThemeUpdateEvent {
}
