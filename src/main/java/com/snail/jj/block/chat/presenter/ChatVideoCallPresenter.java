/*
 * Declares an empty class with no fields or methods.
 */
package com.snail.jj.block.chat.presenter;

public class ChatVideoCallPresenter{
}
