/*
 * Lets the user write a new forum post or a reply, check it, and submit it through BBSService. The
 * mode is read from the intent in onCreate: value -1 means a new post, which also loads post types
 * and auto-saves a draft. Any other value is a reply, and only a non-zero value reads the quoted
 * floor. Text and picked images live in BarWriteAdapter. The draft is saved to SpUserUtils in
 * onStop and every two minutes, and restored on the first onResume. Success broadcasts a change,
 * sets RESULT_OK and finishes; connection callbacks from ChatLoginManager retry loading the types.
 */
package com.snail.jj.block.snailbar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.snail.http.api.server.BBSService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.ui.ChatGvFaceAdapter;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.snailbar.bean.BarAttachBean;
import com.snail.jj.block.snailbar.bean.BarDetailItem;
import com.snail.jj.block.snailbar.bean.BarPostTypeBean;
import com.snail.jj.block.snailbar.bean.BarSubjectBean;
import com.snail.jj.block.snailbar.bean.BarSubjectResult;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.ImageUtil;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.PageControlView;
import com.snail.jj.widget.ScrollLayout;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.zhihu.matisse.Matisse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with ChatLoginManager in onCreate and unregisters in onDestroy, so a post-type
 * request that failed can be retried once the connection comes back.
 */
public class BarWriteActivity extends BaseFragmentActivity implements XmppBroadcastReceiver.IConnectionStatusCallback {

    private static final String TAG = "BarWriteActivity";

    /**
     * 广播类型: 帖子回复
     */
    public static final String BROADCAST_BAR_REPLY_CHANGED = "broadcast_bar_reply_changed";
    /**
     * 广播类型: 帖子数据更新
     */
    public static final String BROADCAST_BAR_DATA_CHANGED = "broadcast_bar_data_changed";
    /**
     * intent 整形参数 是否是回复
     */
    public static final String INTENT_EXTRA_INT_REPLY = "intent_extra_int_reply";
    /**
     * intent 序列化参数 回复的楼层
     */
    public static final String INTENT_EXTRA_REPLY_ITEM = "intent_extra_reply_item";
    /**
     * intent 字符串参数 贴吧中此帖的 tid
     */
    public static final String INTENT_EXTRA_INT_TID = "intent_extra_int_tid";
    /**
     * intent 字符串参数 贴吧中此帖子所属的 fid
     */
    public static final String INTENT_EXTRA_INT_FID = "intent_extra_int_fid";

    /**
     * 定时保存
     */
    private static final int AUTO_SAVE_DELAY = 1000 * 60 * 2;


    /**
     * What value of the Handler message that drives the periodic draft save; the handler re-posts
     * it each time it fires.
     */
    private static final int PERFERENCE = 2849;
    /**
     * Static, so the last created instance sets it; it is TAG joined with tid and fid, giving each
     * thread and forum its own draft entry.
     */
    private static String PERFERENCE_KEY;           // 由 TAG、tid、fid 动态生成

    /**
     * Face panel container; a layout height of 0 means hidden, and the other handlers toggle it by
     * changing only this height.
     */
    private RelativeLayout mRl_Face = null;
    private ScrollLayout mSl_Face_Body = null;
    private PageControlView mPcv_Face_Control = null;
    /**
     * Runs on the thread that creates the activity; onDestroy removes its pending save messages so
     * no save fires after teardown.
     */
    final BarWriteActivity.MyHandler myHandler = new BarWriteActivity.MyHandler();

    private EditText mTtvType;
    private EditText et_title;
    private ListView mList;
    private BarWriteAdapter mAdapter;
    private TextView mFooter;
    private String mTid;
    private String mFid;
    private Dialog mDialog;
    private Dialog mSpinnerDialog;
    private View mRlFatherView;
    /**
     * Stays -1 for a new post; set from INTENT_EXTRA_INT_REPLY in init before any view reads it.
     */
    private int mIsReply = -1;      // 0:回复帖子  1:回复指定楼层
    private BarPostTypeBean mBarPostTypeBean;
    private BarDetailItem.MainBean.ListBean mReplyItem;
    /**
     * Id of the chosen post type, sent as typeid and stored as the first draft field; stays empty
     * when the forum has no types.
     */
    private String mTypeId = "";
    /**
     * Set only by a successful submit; while false, onStop keeps saving the new-post draft.
     */
    private boolean mSuccessed = false;

    /**
     * The order matters: init reads the mode, and initActionBar and initView then use it for the
     * title, the menu and the visibility of the title field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_write);
        init();
        initActionBar();
        initView();
        ChatLoginManager.getInstance().addListener(this);
    }

    /**
     * Reads the intent extras, starts the network and timer work for new posts, and wires the
     * views and the adapter. Type loading and the first auto-save, due two minutes later, start
     * only when mIsReply is -1.
     */
    private void init() {
        mIsReply = getIntent().getIntExtra(INTENT_EXTRA_INT_REPLY, -1);
        mTid = getIntent().getStringExtra(INTENT_EXTRA_INT_TID);
        mFid = getIntent().getStringExtra(INTENT_EXTRA_INT_FID);
        if (-1 == mIsReply) {
            getTypes();
            myHandler.sendEmptyMessageDelayed(PERFERENCE, AUTO_SAVE_DELAY);
        } else if (0 != mIsReply) {
            mReplyItem = (BarDetailItem.MainBean.ListBean) getIntent().getSerializableExtra(INTENT_EXTRA_REPLY_ITEM);
        }
        PERFERENCE_KEY = TAG.concat(mTid).concat(mFid);
        Logger.i(TAG, "PERFERENCE_KEY:" + PERFERENCE_KEY);
        mRlFatherView = findViewById(R.id.rl_father);                // 键盘弹出收起判断 用到
        mTtvType = (EditText) findViewById(R.id.tv_type);
        mTtvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSpinnerDialog != null) {
                    mSpinnerDialog.show();
                }
            }
        });
        et_title = (EditText) findViewById(R.id.et_title);
        mRl_Face = (RelativeLayout) findViewById(R.id.rl_face);
        mPcv_Face_Control = (PageControlView) findViewById(R.id.pcv_face_control);
        mSl_Face_Body = (ScrollLayout) findViewById(R.id.sl_face_body);
        mList = (ListView) findViewById(R.id.ls);
        View footerView = LayoutInflater.from(BarWriteActivity.this).inflate(R.layout.bar_write_footer,
                null);
        mFooter = (TextView) footerView.findViewById(R.id.v_footer);
        // Added as a non-selectable footer; savePerference later writes the last save time into
        // it.
        mList.addFooterView(footerView, null, false);

        // The adapter gets the quoted floor, possibly null, and holds the body text and pictures
        // that submit and savePerference read back.
        mAdapter = new BarWriteAdapter(this, mReplyItem);
        mList.setAdapter(mAdapter);
        mAdapter.addItems(null);
        // A press on the list hides the keyboard and collapses the face panel. Returning false
        // lets the list still scroll and handle the touch.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    InputMethodUtils.hide(mList);
                    ViewGroup.LayoutParams layoutParams = mRl_Face.getLayoutParams();
                    layoutParams.height = 0;
                    mRl_Face.setLayoutParams(layoutParams);
                }
                return false;
            }
        });
    }

    /**
     * The title field is shown only for a new post; replies have no subject, and submit skips the
     * title check for them.
     */
    private void initView() {
        et_title.setVisibility(-1 == mIsReply ? View.VISIBLE : View.GONE);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText(getString(R.string.button_submit));
        setActionbarTitle(getString(-1 == mIsReply ? R.string.bar_write : R.string.bar_reply));
        setActionbarBackText(getString(R.string.button_cancel));
        hideActionbarBackTextLeftImg();
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Built on the first onResume; its being non-null also tells showPerference that the draft was
     * already restored.
     */
    private ArrayList<HashMap<String, Object>> lstImageItem;

    /**
     * Builds the face pages once: 24 entries per page in a 6-column grid, so 4 rows. Example: 53
     * entries give ceil(53/24) = 3 pages, each grid given its page index. An empty list gives no
     * pages.
     */
    private void initFaceGrideView() {
        if (lstImageItem != null) {
            return;
        }
        lstImageItem = getFaceViewList();
        int PageNum = (int) Math.ceil(lstImageItem.size() / 24.0);
        for (int i = 0; i < PageNum; i++) {
            GridView faceGridView = new GridView(this);
            faceGridView.setAdapter(new ChatGvFaceAdapter(this, lstImageItem, i));
            faceGridView.setNumColumns(6);
            faceGridView.setGravity(Gravity.CENTER);
            faceGridView.setHorizontalSpacing(0);
            faceGridView.setVerticalSpacing(0);
            mSl_Face_Body.addView(faceGridView);
        }
        mPcv_Face_Control.bindScrollViewGroup(mSl_Face_Body);
    }

    /**
     * Turns the face map into grid entries and adds a delete entry after every 23 faces, so each
     * full page of 24 ends with delete. Example with 50 faces: deletes go in at 23 and 46 (sizes
     * 24 and 48). The last 4 faces bring the size to 52, and since 52 % 24 != 0 a final delete
     * makes 53. A null map returns an empty list.
     */
    private ArrayList<HashMap<String, Object>> getFaceViewList() {
        final HashMap<String, Integer> faces = FaceUtils.getInstace()
                .getfaces();
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        if (faces == null) {
            return lstImageItem;
        }
        int i = 0;
        Iterator<Map.Entry<String, Integer>> iterator = faces.entrySet()
                .iterator();
        HashMap<String, Object> deleteMap = new HashMap<String, Object>();
        deleteMap.put("itemImage", R.drawable.expression_del);
        deleteMap.put("itemText", "");
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", entry.getValue());
            map.put("itemText", entry.getKey());
            lstImageItem.add(map);
            i++;
            if (i % 23 == 0) {
                lstImageItem.add(deleteMap);
            }
        }
        // Ensures a partly filled last page still ends with a delete entry; an exact multiple of
        // 24 already does.
        if (lstImageItem.size() % 24 != 0) {
            lstImageItem.add(deleteMap);
        }
        return lstImageItem;
    }

    /**
     * Checks in order: type, only for a new post and only when a type dialog exists; title, only
     * for a new post; then body text, pictures. The first failure shows a toast and stops. Then it
     * builds the request, sends it as a reply or a new post, removes the stored draft and shows a
     * non-cancelable loading dialog.
     */
    private void submit() {
        String type = mTtvType.getText().toString().trim();
        String title = et_title.getText().toString().trim();
        if (-1 == mIsReply && mSpinnerDialog != null && TextUtils.isEmpty(type)){
            ToastUtil.getInstance().showToastBottom(this, R.string.bar_write_type_empty);
            return;
        }
        if (-1 == mIsReply && TextUtils.isEmpty(title)) {
            ToastUtil.getInstance().showToastBottom(this, R.string.bar_write_title_empty);
            return;
        }
        // Item 0 of the adapter holds the body text; it must be non-empty and at least 10
        // characters, so "hello" (5) is rejected.
        if (TextUtils.isEmpty(mAdapter.getItem(0).content)) {
            ToastUtil.getInstance().showToastBottom(this, R.string.bar_write_content_empty);
            return;
        }
        if (mAdapter.getItem(0).content.length() < 10) {
            ToastUtil.getInstance().showToastBottom(this, R.string.bar_write_content_short);
            return;
        }
        if (!mAdapter.isPicOk()) {
            ToastUtil.getInstance().showToastBottom(this, R.string.bar_write_subject_pic_error);
            return;
        }
        BarSubjectBean bean = new BarSubjectBean();
        bean.typeid = mTypeId;
        bean.replypid = mReplyItem == null ? "" : mReplyItem.pid;
        bean.subject = title;
        bean.message = mAdapter.getMessages();

        // Reset before sending so that a failed request leaves the draft to be saved again by
        // onStop.
        mSuccessed = false;

        if (-1 != mIsReply) {
            replySubject(bean);
        } else {
            postSubject(bean);
        }
        // The draft is removed as soon as the request is sent; if it then fails, the next onStop
        // saves the current text again.
        SpUserUtils.getInstance().remove(PERFERENCE_KEY, true);

        // The dialog is created lazily because the request callbacks dismiss it and set it to null
        // in onCompleted.
        if (mDialog == null) {
            mDialog = DialogManager.getInstance().createLoadingDialog(
                    this, R.string.bar_uploading);
            mDialog.setCancelable(false);
        }
        mDialog.show();
    }

    /**
     * Click handler for the bottom bar; each button first collapses or toggles the face panel so
     * it never shows together with the keyboard.
     */
    public void onBottomClick(View view) {
        ViewGroup.LayoutParams layoutParams = mRl_Face.getLayoutParams();
        switch (view.getId()) {
            case R.id.iv_face:
            {
                InputMethodUtils.hide(mList);
                if (layoutParams.height != 0) {
                    layoutParams.height = 0;
                } else {
                    layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.chatdetail_face_height);
                }
                mRl_Face.setLayoutParams(layoutParams);
            }
                break;
            case R.id.iv_pic:
                InputMethodUtils.hide(mList);
                if (layoutParams.height != 0) {
                    layoutParams.height = 0;
                    mRl_Face.setLayoutParams(layoutParams);
                }
                // The adapter reports how many more pictures may be added; at 0 the picker is not
                // opened.
                int picNum = mAdapter.getmPicNum();
                if (picNum > 0) {
                    chooseImage(picNum);
                }
                break;
            case R.id.iv_board: {
                if (layoutParams.height != 0) {
                    layoutParams.height = 0;
                    mRl_Face.setLayoutParams(layoutParams);
                }
                // 键盘已弹出则收起，否则弹出
                if (isBoardOpen()) {
                    InputMethodUtils.hide(et_title);
                } else {
                    InputMethodUtils.showFast(et_title);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Guesses that the keyboard is open when the root view is shorter than the window by more than
     * the chatdetail_more_height dimension.
     */
    private boolean isBoardOpen() {
        int mWindowHeight = WindowUtils.getWindowHeight(this);
        return (mWindowHeight - mRlFatherView.getHeight()) > getResources().getDimensionPixelOffset(R.dimen.chatdetail_more_height);
    }

    private void chooseImage(int maxNum) {
        // 打开相册
        ImageUtil.selectImage(this,
                617, maxNum);
    }

    /**
     * Handles only results for request code 617 with RESULT_OK. Each returned path becomes a
     * BarAttachBean of type 2, and all of them are added to the adapter at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 617) {
            List<String> lst = Matisse.obtainPathResult(data);
            if (lst != null && !lst.isEmpty()) {
                int size = lst.size();
                List<BarAttachBean> l = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    BarAttachBean bean = new BarAttachBean();
                    bean.type = 2;
                    bean.content = lst.get(i);
                    l.add(bean);
                }
                mAdapter.addItems(l);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the post types for the forum. With none, the type field is hidden and mSpinnerDialog
     * cleared, which turns off the type check in submit; otherwise the selection dialog is built.
     */
    private void getTypes() {
        BBSService.getFidTypes(mFid, new ResultSubscriber<BarPostTypeBean>(this) {
            @Override
            public void onSuccess(BarPostTypeBean barPostTypeBean) {
                if (barPostTypeBean != null) {
                    mBarPostTypeBean = barPostTypeBean;
                    if (mBarPostTypeBean.types == null || mBarPostTypeBean.types.isEmpty()) {
                        mTtvType.setVisibility(View.GONE);
                        mSpinnerDialog = null;
                    } else {
                        mTtvType.setVisibility(View.VISIBLE);
                        initSpinnerDialog(mBarPostTypeBean.types);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }

    /**
     * Sends a new post. The server message is always toasted; only errorcode 0 with success true
     * marks success, broadcasts BROADCAST_BAR_DATA_CHANGED, sets RESULT_OK and finishes.
     * onCompleted closes the loading dialog.
     */
    private void postSubject(BarSubjectBean bean) {
        BBSService.postNewSubject(mFid, bean, new ResultSubscriber<BarSubjectResult>(this) {
            @Override
            public void onSuccess(BarSubjectResult bean) {
                if (bean != null) {
                    ToastUtil.getInstance().showToastBottom(BarWriteActivity.this, bean.Variables.msg);
                    if (0 == bean.Variables.errorcode && bean.Variables.success) {
                        mSuccessed = true;
                        Intent intent = new Intent();
                        intent.setAction(BarWriteActivity.BROADCAST_BAR_DATA_CHANGED);
                        BarWriteActivity.this.sendBroadcast(intent);
                        BarWriteActivity.this.setResult(RESULT_OK);
                        BarWriteActivity.this.finish();
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }

    /**
     * Same flow as postSubject but sends to the thread tid and broadcasts
     * BROADCAST_BAR_REPLY_CHANGED on success.
     */
    private void replySubject(BarSubjectBean bean) {
        BBSService.replySubject(mFid, mTid, bean, new ResultSubscriber<BarSubjectResult>(this) {
            @Override
            public void onSuccess(BarSubjectResult bean) {
                if (bean != null) {
                    ToastUtil.getInstance().showToastBottom(BarWriteActivity.this, bean.Variables.msg);
                    if (0 == bean.Variables.errorcode && bean.Variables.success) {
                        mSuccessed = true;
                        Intent intent = new Intent();
                        intent.setAction(BarWriteActivity.BROADCAST_BAR_REPLY_CHANGED);
                        BarWriteActivity.this.sendBroadcast(intent);
                        BarWriteActivity.this.setResult(RESULT_OK);
                        BarWriteActivity.this.finish();
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }

    /**
     * Retries loading the types when the callback reports state 0, only for a new post whose types
     * have not loaded yet.
     */
    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
        if (0 == connectedState && mBarPostTypeBean == null && -1 == mIsReply) {
            getTypes();
        }
    }

    /**
     * Builds the type dialog only once, so later calls keep the first type list. A tap copies that
     * type's name into the field, stores its typeid, and closes the dialog.
     */
    private void initSpinnerDialog(final List<BarPostTypeBean.MainBean> types) {
        if (mSpinnerDialog == null) {
            mSpinnerDialog = CustomDialog.getInstance().initTypesDialog(this);
            GridView gv_types = (GridView)mSpinnerDialog.findViewById(R.id.gv_types);

            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < types.size(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("itemText", types.get(i).typename);
                list.add(map);
            }
            ListAdapter gvAdapter = new SimpleAdapter(this, list,
                    R.layout.bar_write_type_item,
                    new String[] { "itemText" },
                    new int[] { R.id.itemText });
            gv_types.setAdapter(gvAdapter);
            gv_types.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mTtvType.setText(types.get(position).typename);
                    mTypeId = types.get(position).typeid;
                    mSpinnerDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTrans.rightOutAnimation(this);
    }

    /**
     * showPerference must run before initFaceGrideView, because it restores the draft only while
     * lstImageItem is still null, so this happens on the first resume only.
     */
    @Override
    public void onResume() {
        super.onResume();
        showPerference();
        initFaceGrideView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Saving in onStop covers leaving the screen by any route, not only the timer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        savePerference();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myHandler.removeMessages(PERFERENCE);
        ChatLoginManager.getInstance().removeListener(this);
    }

    /**
     * Restores a new-post draft stored as four fields joined by Constants.CHAT_GROUP_AT_SPACE:
     * type id, type text, title, and JSON of the adapter messages. The separator is treated as a
     * regular expression. A draft that does not split into exactly 4 fields, for example because
     * the title contains the separator, is ignored.
     */
    private void showPerference() {
        if (-1 == mIsReply && lstImageItem == null && SpUserUtils.getInstance().contains(PERFERENCE_KEY)) {
            String draft = String.valueOf(SpUserUtils.getInstance().get(PERFERENCE_KEY, ""));
            String[] draftFields = draft.split(Constants.CHAT_GROUP_AT_SPACE);
            if (4 != draftFields.length) {
                return;
            }
            mTypeId = draftFields[0];
            mTtvType.setText(draftFields[1]);
            et_title.setText(draftFields[2]);
            Type type = new TypeToken<ArrayList<BarAttachBean>>(){}.getType();
            List<BarAttachBean> l = new Gson().fromJson(draftFields[3], type);
            mAdapter.draftItems(l);
            Logger.i(TAG, "showPerference:" + draft);
        }
    }

    /**
     * Saves only for a new post that has not been submitted successfully, in the same four-field
     * form that showPerference reads. A null type id is replaced by an empty string so the join
     * does not fail. The footer then shows the current time with the saved text.
     */
    private void savePerference() {
        if (-1 == mIsReply && !mSuccessed) {
            if (mTypeId == null) { mTypeId = ""; }
            String draft = mTypeId.concat(Constants.CHAT_GROUP_AT_SPACE).
                    concat(mTtvType.getText().toString()).
                    concat(Constants.CHAT_GROUP_AT_SPACE).
                    concat(et_title.getText().toString()).
                    concat(Constants.CHAT_GROUP_AT_SPACE).
                    concat(new Gson().toJson(mAdapter.getMessages()));
            SpUserUtils.getInstance().put(PERFERENCE_KEY, draft, true);
            if (mFooter != null) {
                String time = DateUtil.getCurrTime().concat(getString(R.string.bar_write_saved));
                mFooter.setText(time);
            }
            Logger.i(TAG, "savePerference:" + draft);
        }
    }

    /**
     * Every message first dismisses and drops any loading dialog. A PERFERENCE message saves the
     * draft and schedules the next save two minutes later, so the cycle runs until onDestroy
     * removes it.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (mDialog != null){
                mDialog.dismiss();
                mDialog = null;
            }
            if (PERFERENCE == msg.what) {
                savePerference();
                myHandler.sendEmptyMessageDelayed(PERFERENCE, AUTO_SAVE_DELAY);
            }
        }
    }

}
