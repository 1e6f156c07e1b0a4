/*
 * Turns an HTML string into styled text whose links open inside the app. Every URLSpan found after
 * parsing is replaced by a ClickableSpan that starts WebViewActivity with that link's URL.
 */
package com.snail.jj.block.chat.helper;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.utils.Logger;

public class UrlClickUtil {

    /**
     * Lays a ClickableSpan over exactly the URLSpan's range, using the same flags. The URLSpan
     * itself is then removed from the text.
     */
    private static void setLinkClickable(final Context context,
                                         final SpannableStringBuilder clickableHtmlBuilder,
                                         final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        Logger.i("url", "--------------------url = " + start + "," + end + "," + flags);
        // The URL is read from the captured span at click time. The intent also carries the
        // broadcast title string and type 11 for the web view screen.
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                String url = urlSpan.getURL();
                Intent mIntent = new Intent(context, WebViewActivity.class);
                mIntent.putExtra("url", url);
                mIntent.putExtra("title", context.getResources().getString(R.string.broadcast));
                mIntent.putExtra("type", 11);
                ActivityTrans.startActivityRightIn(context, mIntent);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        // Removing the original span leaves the new ClickableSpan as the only handler for taps on
        // that range.
        clickableHtmlBuilder.removeSpan(urlSpan);
    }

    /**
     * Parses the markup, copies it into a mutable builder and swaps each link's span. Text without
     * links comes back with only its HTML formatting applied.
     */
    public static CharSequence getClickableHtml(Context context, String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // The spans are collected into an array before the loop, so removing each URLSpan inside
        // setLinkClickable does not disturb the iteration.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan span : urls) {
            setLinkClickable(context, clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

}
