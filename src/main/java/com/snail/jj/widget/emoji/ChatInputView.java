/*
 * Chat input bar that sends typed text and switches the space under the input row between the soft
 * keyboard and an emoji panel. KeyboardUtils reports keyboard heights, and startKeyboardAnimal
 * animates view_input_frame to match. A nonzero height stored in that frame's tag by
 * onFaceBtnClick overrides the reported height, so the emoji panel keeps its space while the
 * keyboard hides. Checking or unchecking rb_face, a short tap on the text field, and
 * onRootViewTouch all end in onFaceBtnClick. The context must be an Activity, because
 * KeyboardUtils is built from it.
 */
package com.snail.jj.widget.emoji;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.snail.jj.R;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.KeyboardUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.RecordButton;
import com.snail.jj.widget.fonts.FontEditText;

/**
 * 聊天输入框
 */
public class ChatInputView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    static final String TAG = "ChatInputView";
    /**
     * Character limit per send: 2000 characters are sent, 2001 are refused with a toast.
     */
    static final int MAX_TEXT_MSG = 2000;

    private LinearLayout ll_input;
    private CheckBox rb_talk;
    private RecordButton btn_talk;
    private FontEditText et_content;
    private CheckBox rb_face;
    private CheckBox rb_more;
    private Button btn_send;
    private EmojiView emojiView;
    /**
     * Frame under the input row whose height is animated; its tag holds the fixed panel height, or
     * 0 to follow the keyboard.
     */
    private FrameLayout view_input_frame;

    private KeyboardUtils keyboardUtils;

    public void setOnMsgSendEvent(OnMsgSendEvent onMsgSendEvent) {
        this.onMsgSendEvent = onMsgSendEvent;
    }

    /**
     * May be null, in which case a valid send only clears the text.
     */
    private OnMsgSendEvent onMsgSendEvent;

    public interface OnMsgSendEvent {
        void onMsgSend(String content);
    }

    public ChatInputView(Context context) {
        super(context);
        init(context);
    }

    public ChatInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_chat_input_root, this);

        view_input_frame = rootView.findViewById(R.id.view_input_frame);
        ll_input = rootView.findViewById(R.id.ll_input);
        rb_talk = rootView.findViewById(R.id.rb_talk);
        et_content = rootView.findViewById(R.id.et_content);
        btn_talk = rootView.findViewById(R.id.btn_talk);
        rb_face = rootView.findViewById(R.id.rb_face);
        rb_more = rootView.findViewById(R.id.rb_more);
        btn_send = rootView.findViewById(R.id.btn_send);

        // Only the emoji toggle and the send button remain visible; the talk, more and record
        // controls are hidden.
        rb_talk.setVisibility(View.GONE);
        rb_more.setVisibility(View.GONE);//更多
        btn_talk.setVisibility(View.GONE);
        btn_send.setVisibility(View.VISIBLE);
        // Read by the text-field touch handler, which unchecks every toggle in it.
        mRbViews = new CheckBox[]{rb_talk, rb_face, rb_more};
        // Only rb_face gets this listener, and onCheckedChanged reacts only to the rb_face id.
        rb_face.setOnCheckedChangeListener(this);
        emojiView = rootView.findViewById(R.id.emojiView);
        emojiView.setEditText(et_content);

        // Must be set before initKeyboardListener, because the height callback casts this tag to
        // int; 0 means the frame follows the keyboard height.
        view_input_frame.setTag(0);

        initKeyboardListener();

        et_content.setOnTouchListener(new OnTouchListener() {
            // Time of the last ACTION_DOWN, kept between events so ACTION_UP can measure the
            // press.
            long etContentClickDown;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        etContentClickDown = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Down at 1000 ms and up at 1250 ms gives 250 < 300, so the press counts
                        // as a tap: the emoji panel closes and the keyboard opens. Longer presses,
                        // such as text selection, fall through.
                        if (System.currentTimeMillis() - etContentClickDown < 300) {
                            // If rb_face was checked, unchecking it already runs onCheckedChanged,
                            // which shows the keyboard; the direct calls below also cover the case
                            // where nothing was checked.
                            for (CheckBox view1 : mRbViews) {
                                view1.setChecked(false);
                            }
                            emojiView.setVisibility(View.GONE);
                            onFaceBtnClick(0, true);
                            // Returns false so the EditText still handles the touch itself, for
                            // example to place the cursor.
                            return false;
                        }
                        break;
                }
                return false;
            }
        });

        btn_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendText = et_content.getText().toString();
                if (TextUtils.isEmpty(sendText)) {
                    ToastUtil.getInstance().showToastBottom(getContext(), R.string.chat_content);
                    return;
                }
                // Number of characters over the limit, e.g. 2005 characters gives 5 > 0, so a
                // toast is shown and nothing is sent.
                int length = sendText.length() - MAX_TEXT_MSG;
                if (length > 0) {//超出
                    ToastUtil.getInstance().showToastBottom(getContext(), R.string.chat_super_content);
                } else {
                    if (onMsgSendEvent != null) {
                        onMsgSendEvent.onMsgSend(sendText);
                    }
                    // Cleared only after a send; text over the limit stays so the user can shorten
                    // it.
                    et_content.setText("");
                }
            }
        });

    }

    /**
     * 点击根布局
     *
     * @param triggerView
     */
    public boolean onRootViewTouch(View triggerView, MotionEvent event) {
        // Acts only on ACTION_DOWN while the bar is visible, and returns true to consume that
        // event. If the keyboard or emoji panel is open, the frame first collapses; the bar is
        // hidden after 180 ms, the same length as the height animation.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getVisibility() == View.VISIBLE) {
            if (keyboardUtils.isKeyboardShow() || rb_face.isChecked()) {
                et_content.clearFocus();

                // The listener is detached so this uncheck does not run onCheckedChanged, which
                // would reopen the keyboard; it is reattached right after.
                rb_face.setOnCheckedChangeListener(null);
                rb_face.setChecked(false);
                rb_face.setOnCheckedChangeListener(this);
                emojiView.setVisibility(View.GONE);
                // Sets the tag back to 0 and hides the keyboard, or collapses the frame directly
                // if the keyboard is closed.
                onFaceBtnClick(0, false);

                //延迟180ms后隐藏
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.GONE);
                    }
                }, 180);
            } else {
                // Nothing is open, so the bar is hidden at once.
                setVisibility(View.GONE);
            }

            return true;
        }
        return false;
    }

    /**
     * Passes the navigation bar height to KeyboardUtils; this does nothing after
     * onDetachedFromWindow has cleared keyboardUtils.
     */
    public void setHeightDis(int height) {
        if (keyboardUtils != null) {
            keyboardUtils.setNavigationBarHeight(height);
        }
    }

    private void initKeyboardListener() {
        // The cast throws ClassCastException if the view is inflated with a context that is not an
        // Activity.
        keyboardUtils = new KeyboardUtils((Activity) getContext())
                .init()
                .setKeyboardHeightListener(new KeyboardUtils.KeyboardHeightListener() {
                    @Override
                    public void onKeyboardHeightChanged(int height) {
                        Log.i(TAG, "----onKeyboardHeightChanged height = " + height);
                        // While the emoji panel is open the tag holds its height, so keyboard
                        // reports do not resize the frame. For example, with tag 600 and a
                        // reported height of 0, the frame animates to 600 instead of collapsing.
                        int tagHeight = (int) view_input_frame.getTag();

                        height = tagHeight > 0 ? tagHeight : height;
                        startKeyboardAnimal(height);
                    }
                });
    }

    private void startKeyboardAnimal(int viewHeight) {
        ViewGroup.LayoutParams layoutParams = view_input_frame.getLayoutParams();
        // Skips repeated reports of the current height, so no animation is started for them.
        if (layoutParams.height == viewHeight) {
            return;
        }
        // Starts from the current height, so a new animation continues from wherever an earlier
        // one left the frame. The same LayoutParams object is changed on every frame and set again
        // so that layout is redone.
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.height, viewHeight);
        animator.setDuration(180);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                layoutParams.height = animatedValue;
                view_input_frame.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * Fades dismissView from 1 to 0, then fades visibleView from 0 to 1. Setting the duration on
     * the AnimatorSet applies 200 ms to each child animator.
     */
    private void viewDismissAnimal(@NonNull View dismissView, @NonNull View visibleView) {
        //--- set the animation

        ValueAnimator dismiss = ValueAnimator.ofFloat(1, 0);
        dismiss.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            dismissView.setAlpha(value);
            // The float animator ends exactly on 0, so the view goes GONE then. Its alpha is reset
            // to 1 so it is opaque the next time it is shown.
            if (value == 0) {
                dismissView.setVisibility(GONE);
                dismissView.setAlpha(1);
            }
        });

        ValueAnimator show = ValueAnimator.ofFloat(0, 1);
        show.addUpdateListener(animation -> {
            visibleView.setAlpha((Float) animation.getAnimatedValue());
            visibleView.setVisibility(VISIBLE);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(dismiss, show);
        animatorSet.setDuration(200);
        animatorSet.start();
    }


    //--------------------------------------------------

    private CheckBox[] mRbViews;


    /**
     * 底部功能区展开/关闭
     *
     * @param viewHeight 0-关闭
     * @param isShowSoft 是否唤起输入法
     */
    private void onFaceBtnClick(int viewHeight, boolean isShowSoft) {
        // The tag is written first because hiding the keyboard triggers a height callback that
        // reads it. With a positive height and the keyboard open, that callback (tag > 0) resizes
        // the frame. With height 0, showing the keyboard lets its reported height size the frame,
        // and hiding it reports 0. The frame is animated directly only when no keyboard change
        // will come.
        view_input_frame.setTag(viewHeight);
        if (viewHeight > 0) {
            if (keyboardUtils.isKeyboardShow()) {
                InputMethodUtils.hide(et_content);
            } else {
                startKeyboardAnimal(viewHeight);
            }
        } else {
            if (isShowSoft) {
                InputMethodUtils.showFast(et_content);
            } else if (keyboardUtils.isKeyboardShow()) {
                InputMethodUtils.hide(et_content);
            } else {
                startKeyboardAnimal(viewHeight);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.rb_face) {
            int viewHeight = 0;
            boolean isShowSoft = false;
            if (isChecked) {
                emojiView.setVisibility(View.VISIBLE);
                // Panel height in pixels from a dimension resource; a nonzero value also fixes the
                // frame height through the tag.
                viewHeight = getResources().getDimensionPixelOffset(R.dimen.chatdetail_face_height);

            } else {
                // Unchecking the toggle returns to typing, so the keyboard is requested.
                isShowSoft = true;
                emojiView.setVisibility(View.GONE);
            }
            onFaceBtnClick(viewHeight, isShowSoft);
        }
    }

    public CheckBox getRb_talk() {
        return rb_talk;
    }

    public FontEditText getEt_content() {
        return et_content;
    }

    public RecordButton getBtn_talk() {
        return btn_talk;
    }

    public CheckBox getRb_face() {
        return rb_face;
    }

    public CheckBox getRb_more() {
        return rb_more;
    }

    public Button getBtn_send() {
        return btn_send;
    }

    public LinearLayout getLl_input() {
        return ll_input;
    }

    /**
     * Does nothing if the bar is already visible. performClick toggles rb_face, so it opens the
     * emoji panel only when rb_face is unchecked, which onRootViewTouch ensures before it hides
     * the bar.
     */
    public void show(boolean withEmoji) {
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        if (!withEmoji) {
            InputMethodUtils.showFast(et_content);
        } else {
            rb_face.performClick();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the keyboard and releases KeyboardUtils. Afterwards keyboardUtils is null, which
        // setHeightDis checks for.
        InputMethodUtils.hide(et_content);
        if (keyboardUtils != null) {
            keyboardUtils.dismiss();
            keyboardUtils = null;
        }
        super.onDetachedFromWindow();
    }


}
