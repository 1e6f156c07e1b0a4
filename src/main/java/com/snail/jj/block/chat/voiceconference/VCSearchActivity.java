/*
 * Searches the member ids passed under "key_group_members", lets the user tick results, and
 * returns the ticked ids. Typed text goes to VCSearchPresenter, which calls updateViews with the
 * matches. updateViews shows them through VCSearchListAdapter and toggles the no-result label. The
 * complete button sets SELECT_CONTACT_RESULT_CODE with the adapter's selected ids, while back
 * finishes without setting a result.
 */
package com.snail.jj.block.chat.voiceconference;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.voiceconference.adapter.VCSearchListAdapter;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.widget.CustomEditText;

import java.util.ArrayList;

/**
 * 代码的功能:搜索
 */
public class VCSearchActivity extends ActivityBase implements CustomEditText.TextChangeListener, IVCSearchView {
	private static final String TAG = "VCSearchActivity";

	private TextView mTextView_Cancel;
	private CustomEditText mCustomEditText_Search_Input;

	private RelativeLayout mRelativeLayout_Search_Result;
	private ListView mVoiceListView_Search_List;
	private VCSearchListAdapter mSearchVoiceListAdapter;

	private TextView mTextView_Result_Empty;
	private ArrayList<String> groupAccounts = new ArrayList<String>();
	private VCSearchPresenter mVCSearchPresenter;
	private ArrayList<EmpFriBean> searchedEmps = new ArrayList<EmpFriBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_search);
		// This is null when the extra is absent. The presenter and the adapter share this one list
		// reference.
		groupAccounts = getIntent().getStringArrayListExtra("key_group_members");
		// The presenter must exist before initViews registers the text listener, since any text
		// change calls it.
		mVCSearchPresenter = new VCSearchPresenter(this,groupAccounts);
		getViews();
		setClickListeners();
		initViews();
	}

	private void getViews() {
		mTextView_Cancel = (TextView) findViewById(R.id.search_cancel);
		// The cancel view is relabelled as the complete button, and its click returns the
		// selection.
		mTextView_Cancel.setText(getString(R.string.complete));
		mCustomEditText_Search_Input = (CustomEditText) findViewById(R.id.search_input_text);

		mRelativeLayout_Search_Result = (RelativeLayout) findViewById(R.id.chat_voice_search_content);
		mVoiceListView_Search_List = (ListView) findViewById(R.id.chat_voice_search_list);

		mTextView_Result_Empty = (TextView) findViewById(R.id.voice_search_empty);
	}

	private void setClickListeners() {
		mTextView_Cancel.setOnClickListener(mClickListener);
	}

	private void initViews() {
		mCustomEditText_Search_Input.setTextChangeListener(this);
		// The keyboard opens with the screen and is hidden again in onPause.
		InputMethodUtils.show(mCustomEditText_Search_Input);

		mSearchVoiceListAdapter = new VCSearchListAdapter(VCSearchActivity.this,groupAccounts);
		mVoiceListView_Search_List.setAdapter(mSearchVoiceListAdapter);
	}

	@Override
	public void onTextChanged(String text) {
		// Empty text hides both the result area and the no-result label without starting a query.
		if (!TextUtils.isEmpty(text)) {
			mVCSearchPresenter.search(text);
			mRelativeLayout_Search_Result.setVisibility(View.VISIBLE);
			// The no-result label stays hidden until updateViews decides from the actual result
			// count.
			mTextView_Result_Empty.setVisibility(View.GONE);
		} else {
			mRelativeLayout_Search_Result.setVisibility(View.GONE);
			mTextView_Result_Empty.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateViews(ArrayList<EmpFriBean> searchAccounts, String key) {
		searchedEmps.clear();
		// A null entry returns early, before the adapter and the label are updated. In that case
		// searchedEmps keeps only the entries before it.
		for (EmpFriBean e : searchAccounts) {
			if (e == null) {
				return;
			}
			searchedEmps.add(e);
		}
		mSearchVoiceListAdapter.setEmps(searchedEmps);
		// For example, 0 matches shows the no-result label, and 2 matches hides it.
		int visibility = searchedEmps.size() > 0 ? View.GONE : View.VISIBLE;
		mTextView_Result_Empty.setVisibility(visibility);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.search_cancel) {
				// The intent serves only as result data. The caller reads just the
				// "key_group_members" extra from it.
				Intent intent = new Intent(VCSearchActivity.this,VCSelectEmpActivity.class);
				intent.putExtra("key_group_members", mSearchVoiceListAdapter.getSelectAccounts());
				setResult(Constants.SELECT_CONTACT_RESULT_CODE,intent);
				ActivityTrans.finishActivityRightOut(VCSearchActivity.this);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// No setResult happens here, so the caller receives the default canceled code, which
		// VCKickMemActivity ignores.
		ActivityTrans.finishActivityRightOut(this);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		InputMethodUtils.hide(mCustomEditText_Search_Input);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
