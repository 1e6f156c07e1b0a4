/*
 * Searches the messages of one chat, whose id arrives in the "param_key" extra; without that id
 * the activity finishes. Each non-empty edit of the search box goes to the presenter, which
 * answers through updateViews with the matching messages and the term it used. Results show in a
 * list whose rows highlight the term. Tapping a row returns that message to the caller as an
 * activity result and closes the screen.
 */
package com.snail.jj.block.chat.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.presenter.ChatDetailSearchPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.IChatDetailSearchView;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.widget.CustomEditText;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索聊天详情消息
 */
public class ChatDetailSearchActivity extends ActivityBase implements CustomEditText.TextChangeListener, IChatDetailSearchView {

    private static final String TAG = "ChatDetailSearchActivity";
    private static final String CHAT_JID_KEY = "chat_jid_key";

    private ChatDetailSearchPresenter mChatSearchPresenter;
    private TextView mTextView_Cancel;
    private CustomEditText mCustomEditText_SearchInput;
    private RelativeLayout mRelativeLayout_SearchResult;
    private ListView mListView_SearchList;

    private SearchListAdapter mSearchListAdapter;
    private TextView mTextView_Result_Empty;

    private String mChatJid;
    private View view_default_search;

    /**
     * Cancel closes the screen with the right-out transition and sets no result.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.search_cancel) {
                ActivityTrans.finishActivityRightOut(ChatDetailSearchActivity.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail_search);

        // Order matters: the presenter must exist before initViews registers the text listener
        // that calls it, and the views must be found before listeners are attached to them.
        processIntent();
        getViews();
        setClickListeners();
        initViews();

    }

    private void processIntent() {
        if (getIntent() != null) {
            mChatJid = getIntent().getStringExtra("param_key");
            // finish() only schedules the close, so the presenter below is still created with the
            // empty id.
            if (TextUtils.isEmpty(mChatJid)) {
                finish();
            }
        }
        mChatSearchPresenter = new ChatDetailSearchPresenter(this, mChatJid);
    }

    private void getViews() {
        mTextView_Cancel = (TextView) findViewById(R.id.search_cancel);
        mCustomEditText_SearchInput = (CustomEditText) findViewById(R.id.search_input_text);
        mRelativeLayout_SearchResult = (RelativeLayout) findViewById(R.id.search_content);
        mListView_SearchList = (ListView) findViewById(R.id.search_list);
        mTextView_Result_Empty = (TextView) findViewById(R.id.search_empty);
        view_default_search = findViewById(R.id.view_default_search);
    }

    private void setClickListeners() {
        mTextView_Cancel.setOnClickListener(mClickListener);
    }

    private void initViews() {
        mCustomEditText_SearchInput.setTextChangeListener(this);
        // Opens the keyboard on the search box as soon as the screen starts.
        InputMethodUtils.show(mCustomEditText_SearchInput);

        mSearchListAdapter = new SearchListAdapter(this);
        mListView_SearchList.setAdapter(mSearchListAdapter);

        // 打开聊天详情
        mListView_SearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked message becomes a chat detail intent and is also attached whole
                // under "key_chat_search_item" with action 2, so the caller can locate it.
                // SEARCH_MESSAGE_CODE is sent as the result code.
                MessageBean searchItem = mSearchListAdapter.getItem(position);
                Intent intent = ChatDetailPresenter.goToChatDetail(searchItem);
                intent.putExtra("key_chat_search_item", searchItem);
                intent.putExtra("key_chat_search_action", 2);
                setResult(ChatDetailActivity.SEARCH_MESSAGE_CODE, intent);
                ActivityTrans.finishActivityRightOut(ChatDetailSearchActivity.this);
            }
        });
    }

    @Override
    public void onTextChanged(String inputText) {
        if (!TextUtils.isEmpty(inputText)) {
            // 查询符合条件的消息列表
            mChatSearchPresenter.search(inputText);

            // 显示搜索结果界面
            mRelativeLayout_SearchResult.setVisibility(View.VISIBLE);
            // Hides the empty label while a search is pending; updateViews shows it again if the
            // result is empty.
            mTextView_Result_Empty.setVisibility(View.GONE);
        } else { // 输入内容为空
            // Clearing the box hides both the result panel and the empty label, and the adapter
            // keeps the last results.
            mRelativeLayout_SearchResult.setVisibility(View.GONE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateViews(List<MessageBean> searchResult, String searchInput) {
        // Copies the results into a fresh list so the adapter does not share the presenter's list;
        // a null or empty result leaves the copy empty.
        final ArrayList<MessageBean> tempList = new ArrayList<>();
        if (searchResult != null && searchResult.size() > 0) {
            tempList.addAll(searchResult);
        }
        // 显示空结果
        final int visibility = tempList.size() > 0 ? View.GONE : View.VISIBLE;
        // With 0 results the empty label shows, and with 1 or more it hides.
        mTextView_Result_Empty.setVisibility(visibility);
        // The term is set before the list, so any row bound for the new list already uses the new
        // term rather than the previous one.
        mSearchListAdapter.setSearchInput(searchInput);
        mSearchListAdapter.setList(tempList);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard whenever the screen leaves the foreground, including when it
        // finishes.
        InputMethodUtils.hide(mCustomEditText_SearchInput);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds result rows: newView inflates a row and stores its views in a ViewHolder tag, and
     * bindView fills that row for one message.
     */
    private class SearchListAdapter extends BaseListAdapter<MessageBean> {
        private LayoutInflater mLayoutInflater;
        private String mSearchInput;
        private int mHighlightColor;

        public SearchListAdapter(Context context) {
            super(context);
            mLayoutInflater = LayoutInflater.from(context);
            // The highlight color comes from the current theme attribute and is read once per
            // adapter.
            mHighlightColor = ThemeUtils.getColorByAttr(context, R.attr.high_light_color);
        }

        public void setSearchInput(String searchInput) {
            mSearchInput = searchInput;
        }

        @Override
        public View newView(Context context, MessageBean item, ViewGroup parent) {
            final View view =
                    mLayoutInflater.inflate(R.layout.chat_detail_search_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ll_content = view.findViewById(R.id.ll_content);
            viewHolder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, MessageBean item, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The avatar view is cast to XCRoundRectImageView, so the layout's iv_head must be
            // that type or binding throws ClassCastException.
            XCRoundRectImageView xciv = (XCRoundRectImageView) viewHolder.iv_head;
            xciv.showImage(item.getChatJid());
            viewHolder.tv_title.setText(item.getChiName());
            // Highlights occurrences of the latest search term inside the message content.
            final CharSequence searchResult = CharSequenceUtils.getHighLight(item.getContent(),
                    mSearchInput, mHighlightColor);
            viewHolder.tv_content.setText(searchResult);
        }
    }

    /**
     * Caches row views so bindView does not repeat the view lookups.
     */
    static class ViewHolder {
        public View ll_content;
        public ImageView iv_head;
        public TextView tv_title;
        public TextView tv_content;
    }
}
