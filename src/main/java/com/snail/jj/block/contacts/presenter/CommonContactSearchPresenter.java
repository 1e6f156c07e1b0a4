/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.snail.jj.block.contacts.presenter;

public class CommonContactSearchPresenter {
}
