/*
 * Wraps a whole string in a clickable span that draws without an underline, optionally in a chosen
 * color, and forwards taps to an OnClick callback.
 */
package com.snail.jj.widget;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.snail.jj.MyApplication;

//监听的对象 就是字符串
public class TextViewSpan {
    private String string;
    private OnClick click;
    /**
     * Stored as an Integer so that null means the default link color is kept. The value is a color
     * resource id resolved through the application's resources.
     */
    private Integer color;

    public TextViewSpan(String str) {
        string = str;
    }

    public void setOnClick(OnClick click) {

        this.click = click;
    }

    public void setColor(int  color) {

        this.color = color;
    }

    public SpannableString getSpan() {

        SpannableString spanableInfo = new SpannableString(string);
        MyClickableSpan clickableSpan = new MyClickableSpan();
        // The span covers the whole string, from 0 to its length. Each call builds a new
        // SpannableString.
        spanableInfo.setSpan(clickableSpan, 0, string.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }

    public interface OnClick {
        void onTextViewSpanClick();
    }

    private class MyClickableSpan extends ClickableSpan {
        //继承自ClickableSpan
        @Override
        public void updateDrawState(TextPaint ds) {
            //重写父类方法改变连接的颜色
            super.updateDrawState(ds);
            // Removes the underline that ClickableSpan draws by default, after the parent has set
            // its link styling.
            ds.setUnderlineText(false); //去掉下划线
            if(color != null) {
                ds.setColor(MyApplication.getInstance().getResources().getColor(color));
            }
        }

        @Override
        public void onClick(View widget) {
            //当前接的点击事件
            widget.invalidate();
            if(click != null) {
                click.onTextViewSpanClick();
            }
        }
    }
}
