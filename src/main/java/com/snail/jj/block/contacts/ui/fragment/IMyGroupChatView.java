package com.snail.jj.block.contacts.ui.fragment;

/**
 * Marker interface that declares no methods for implementers to provide.
 */
public interface IMyGroupChatView {
}
