/*
 * Position queries for whether an item ends its page, column or row.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager.helper;

public interface PageDecorationLastJudge {

    boolean isPageLast(int pos);
    boolean isLastColumn(int pos);
    boolean isLastRow(int pos);

}
