/*
 * Makes plain chat text clickable by attaching ClickableSpans to a SpannableString for email
 * addresses, URLs and phone-like runs of digits and hyphens. highLightNums splits the text on
 * full-width punctuation and spaces and matches each segment in the order email, URL, number. It
 * then maps each match back to an offset in the whole message; every span has the same underlined
 * main_tab_normal color. A tap first checks the presenter's long-click flag, then sets
 * clickHandled and opens an email dialog, a number dialog or WebViewActivity for URLs. The dialog
 * rows are handled by the two listener classes, which start dial, contact, clipboard or mail
 * actions and then dismiss the dialog.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HightLightNumsUtil {
    /**
     * Used for colors, dialogs and starting activities. The dialog helpers cast it to Activity, so
     * span clicks need an Activity context.
     */
    private Context mContext;
    /**
     * Null when the one-argument constructor is used; in that case clicks are never suppressed for
     * a long press.
     */
    private ChatDetailPresenter presenter;
    /**
     * Every span click sets this to true and nothing in this class resets it; callers can read and
     * clear it through the accessors.
     */
    private boolean clickHandled;

    public boolean isClickHandled() {
        return clickHandled;
    }

    public void setClickHandled(boolean clickHandled) {
        this.clickHandled = clickHandled;
    }


    public HightLightNumsUtil(Context c){
        mContext = c;
    }

    public HightLightNumsUtil(Context c, ChatDetailPresenter presenter){
        mContext = c;
        this.presenter = presenter;
    }

    /**
     * Adds spans to the given SpannableString and returns that same object; all offsets index into
     * its full text.
     */
    public SpannableString highLightNums(SpannableString s, final MessageBean messageBean) {
        // Anchored with ^ and no MULTILINE flag, so only a run of 7 to 13 digits and hyphens at
        // the very start of a segment can match. The segment must also not start or end with a
        // hyphen. The match is greedy: a 15-digit segment yields its first 13 characters, and
        // 010-12345678 matches whole.
        String regex = "^(?!-)(?!.*?-$)([0-9]|[-]){7,13}";
        String regex_email = "([a-zA-Z0-9]|[_])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}";
        Pattern emailPatter = Pattern.compile(regex_email);
        Pattern p = Pattern.compile(regex);
        final String msg =  s.toString();
        int index ;
        List<Range> rangeList = new ArrayList<>();
        // Splits on full-width 。，？！～ and the space character; ASCII commas and periods stay inside
        // segments.
        String[] sp = msg.split("(。|，|？|！| |～)");
        // search start for number spans, kept across segments since offsets are in the whole message
        int preInd = 0;
        for (String sms : sp){
            // Overlap tracking is per segment: ranges found in earlier segments are not consulted.
            rangeList.clear();
            Matcher emailMatcher = emailPatter.matcher(sms);
            while (emailMatcher.find()){
                final String subMsg = emailMatcher.group();
                Range r = new Range();
                // Offsets come from the first occurrence of the text in the whole message, so a
                // repeated address always maps to that first position.
                r.start = msg.indexOf(subMsg);
                r.end = msg.indexOf(subMsg) + subMsg.length();
                // Emails are matched first and always get a span; the URL and number passes below
                // skip anything that overlaps them.
                rangeList.add(r);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(R.color.main_tab_normal));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (presenter!=null){
                            boolean rs = presenter.isChatItemLongClick();
                            if (rs)
                                return;
                        }
                        clickHandled = true;
                        initEmailDialog(subMsg);
                    }

                };
                s.setSpan(clickableSpan, msg.indexOf(subMsg.toString()),
                        msg.indexOf(subMsg) + subMsg.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
            }

            Matcher matcher_url = StringUtil.CCY_URL.matcher(sms);
            while (matcher_url.find()){
                final String subMsg = matcher_url.group();
                Range r = new Range();
                r.start = msg.indexOf(subMsg);
                r.end = msg.indexOf(subMsg) + subMsg.length();

                boolean flag = false;
                for (Range rr : rangeList){
                    // A candidate is dropped when its start or end lies strictly inside an earlier
                    // range in this segment, for example a match that starts inside an email's
                    // range.
                    if ((r.start > rr.start && r.start < rr.end) || (r.end > rr.start && r.end < rr.end)){
                        flag = true;
                        break;
                    }
                }
                if (!flag){
                    rangeList.add(r);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(mContext.getResources().getColor(R.color.main_tab_normal));
                            ds.setUnderlineText(true);
                        }

                        @Override
                        public void onClick(View widget) {
                            if (presenter!=null){
                                boolean rs = presenter.isChatItemLongClick();
                                if (rs)
                                    return;
                            }
                            clickHandled = true;
                            try {
                                String subMsg_h = subMsg.toLowerCase();
                                String link = (!subMsg_h.startsWith(HTTP_PREFIX) &&
                                        !subMsg_h.startsWith(HTTPS_PREFIX) &&
                                        !subMsg_h.startsWith(RTSP_PREFIX)) ?
                                        HTTP_PREFIX.concat(subMsg) : subMsg;
                                Intent intent = new Intent(mContext, WebViewActivity.class);
                                // With a message bean, the bean's content is overwritten with the
                                // link and the bean is sent as the msg extra with type 500.
                                // Without one, the link is sent as the url extra with type 12.
                                if (messageBean != null) {
                                    messageBean.setContent(link);
                                    intent.putExtra("msg", messageBean);
                                    intent.putExtra("type", 500);
                                } else {
                                    intent.putExtra("type", 12);
                                    intent.putExtra("url", link);
                                }
                                intent.putExtra("title", "");
                                ActivityTrans.startActivityRightIn(mContext, intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    };
                    s.setSpan(clickableSpan, msg.indexOf(subMsg),
                            msg.indexOf(subMsg) + subMsg.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
                }
            }

            // Number candidates are checked against both email and URL ranges, so digits inside a
            // link do not become phone spans.
            Matcher matcher = p.matcher(sms);
            while (matcher.find()) {
                final String subMsg = matcher.group();
                Range r = new Range();
                r.start = msg.indexOf(subMsg);
                r.end = msg.indexOf(subMsg) + subMsg.length();
                boolean flag = false;
                for (Range rr : rangeList){
                    if ((r.start > rr.start && r.start < rr.end) || (r.end > rr.start && r.end < rr.end)){
                        flag = true;
                        break;
                    }
                }
                if (!flag){
                    rangeList.add(r);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(mContext.getResources().getColor(R.color.main_tab_normal));
                            ds.setUnderlineText(true);
                        }

                        @Override
                        public void onClick(View widget) {
                            if (presenter!=null){
                                boolean rs = presenter.isChatItemLongClick();
                                if (rs)
                                    return;
                            }
                            clickHandled = true;
                            initNumDialog(subMsg);
                        }

                    };
                    // Unlike email and URL offsets, the search starts at preInd, which then moves
                    // to the end of this span. The same number appearing twice therefore gets two
                    // separate spans.
                    index = msg.indexOf(subMsg.toString(), preInd);
                    preInd = msg.indexOf(subMsg.toString(), preInd) + subMsg.length();
                    s.setSpan(clickableSpan, index, preInd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return s; 
    }
    
    /**
     * Half-open [start, end) character offsets into the whole message.
     */
    class Range {
        int start;
        int end;
    }

    /**
     * These prefixes are compared with the lowercased URL, so they must stay lowercase.
     */
    public final String HTTP_PREFIX = "http://";
    public final String HTTPS_PREFIX = "https://";
    public final String RTSP_PREFIX = "rtsp://";
    
    private void initNumDialog(final String valueStr){
        // Hides the keyboard before the dialog appears; the cast requires an Activity context.
        InputMethodUtils.hide((Activity)mContext);
        Dialog mDialog = CustomDialog.getInstance().initListDialog(mContext);
        RelativeLayout rlOutSide = (RelativeLayout) mDialog.findViewById(R.id.rl_outside);
        TextView tvCamera = (TextView) mDialog.findViewById(R.id.phonefrom_camara);
        TextView tvSong = (TextView) mDialog.findViewById(R.id.phonefrom_pic);
        TextView linkCopy = (TextView) mDialog.findViewById(R.id.chat_detail_link);
        TextView tvCancle = (TextView) mDialog.findViewById(R.id.phonefrom_cancle);
        // Reuses the shared list dialog layout: the camera and picture rows become call and
        // add-contact, and the link row is made visible for copy.
        linkCopy.setVisibility(View.VISIBLE);

        tvCamera.setText(R.string.chat_detail_num_dialog_call);
        tvSong.setText(R.string.chat_detail_num_dialog_add);
        linkCopy.setText(R.string.chat_detail_num_dialog_copy);
        tvCancle.setText(R.string.chat_detail_num_dialog_cancel);
        
        // All four rows share one listener type that dispatches on view id. Cancel has no case
        // there, so it only dismisses.
        tvCamera.setOnClickListener(new MyLinkClickListener(mDialog, valueStr));
        tvSong.setOnClickListener(new MyLinkClickListener(mDialog, valueStr));
        linkCopy.setOnClickListener(new MyLinkClickListener(mDialog, valueStr));
        tvCancle.setOnClickListener(new MyLinkClickListener(mDialog, valueStr));

        mDialog.show();
    }

    private void initEmailDialog(final String email){
        InputMethodUtils.hide((Activity)mContext);
        Dialog mDialog = CustomDialog.getInstance().initEmailDialog(mContext);
        RelativeLayout rlOutSide = (RelativeLayout) mDialog.findViewById(R.id.rl_outside);
        TextView tvCamera = (TextView) mDialog.findViewById(R.id.phonefrom_email);
        TextView tvCancle = (TextView) mDialog.findViewById(R.id.phonefrom_cancle);

        // Only the email row and cancel get listeners, and both dismiss the dialog.
        tvCamera.setOnClickListener(new MyEmailClickListener(mDialog, email));

        tvCancle.setOnClickListener(new MyEmailClickListener(mDialog, email));
        mDialog.show();
    }
    
    private class MyLinkClickListener implements View.OnClickListener {
        
        Dialog mDialog;
        String valueStr;

        public MyLinkClickListener(Dialog dialog, String str) {
            valueStr = str;
            this.mDialog = dialog;
        }
        
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.phonefrom_camara:
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Uri uri = Uri.parse("tel:" + valueStr);
                    Intent callPhoneIntent = new Intent(Intent.ACTION_DIAL,uri);
                    ActivityTrans.startActivityRightIn(mContext, callPhoneIntent);
                    break;
                case R.id.phonefrom_pic:
                    // Opens the system new-contact screen with the number passed in the phone
                    // extra.
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType("vnd.android.cursor.dir/contact");
                    intent.putExtra("phone", valueStr);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    ActivityTrans.startActivityRightIn(mContext, intent);
                    break;
                case R.id.chat_detail_link:
                    ClipboardManager cmb = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the raw matched text with no clip label.
                    ClipData clipData = ClipData.newPlainText(null, valueStr);
                    cmb.setPrimaryClip(clipData);
                    break;

            }
            // Every row, cancel included, closes the dialog after its action.
            if (mDialog != null){
                mDialog.dismiss();
            }
        }
    }

    private class MyEmailClickListener implements View.OnClickListener {

        Dialog mDialog;
        String valueStr;

        public MyEmailClickListener(Dialog dialog, String str) {
            valueStr = str;
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.phonefrom_email:
                    // ACTION_SENDTO with a mailto URI targets mail apps. If none is installed, the
                    // ActivityNotFoundException becomes a toast instead of a crash.
                    Uri uri = Uri.parse("mailto:" + valueStr);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        mContext.startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.getInstance().showToastBottom(mContext, R.string.chat_detail_no_email_error);
                    }
                    break;

            }
            if (mDialog != null){
                mDialog.dismiss();
            }
        }
    }
}
