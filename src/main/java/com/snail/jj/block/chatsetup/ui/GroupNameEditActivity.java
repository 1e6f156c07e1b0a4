/*
 * Lets the user edit a group name received under "key_chatsetup_group_name" and returns the
 * trimmed result under the same key with RESULT_OK. onCreate fills and focuses the field, puts the
 * cursor at the end, wires a clear icon that is shown only while there is text, and asks for the
 * soft keyboard after a 200 ms delay. initActionbar sets up the save action, which rejects empty
 * names or names longer than 20 characters before finishing.
 */
package com.snail.jj.block.chatsetup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.utils.ToastUtil;

public class GroupNameEditActivity extends BaseFragmentActivity {
	
	/**
	 * Request code the launcher passes to startActivityForResult and then matches when the result
	 * comes back.
	 */
	public static final int KEY_GROUP_NAME = 1;
	
	private EditText mEditText_groupname;
	private ImageView mImageView_Delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setup_editgroupname);
		
		//获取传递过来的群名
		Intent intent = getIntent();
		String groupname = intent.getStringExtra("key_chatsetup_group_name");
		
		mEditText_groupname = (EditText)findViewById(R.id.group_name);
		
		//设置EditText获取焦点
		mEditText_groupname.setFocusable(true);
		mEditText_groupname.setFocusableInTouchMode(true);
		mEditText_groupname.requestFocus();
		
		mImageView_Delete = (ImageView)findViewById(R.id.iv_delete);
		mImageView_Delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditText_groupname.setText("");
			}
		});
		
		// The watcher is registered before the initial setText, so filling in the received name
		// already sets the delete icon's visibility.
		mEditText_groupname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(0 == s.length()){
					mImageView_Delete.setVisibility(View.GONE);
				}else{
					mImageView_Delete.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//显示群名
		mEditText_groupname.setText(groupname);
		//设置默认光标到EditText最后
		mEditText_groupname.setSelection(groupname.length());
		
		//进入显示，软键盘不显示的问题
		mEditText_groupname.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = 
						(InputMethodManager) mEditText_groupname.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditText_groupname, 0);
			}
		}, 200);

		initActionbar();
	}
	
    private void initActionbar(){
    	initActionbarView();
    	setActionbarMenuType(ActionbarMenuType.TEXT);
    	setActionbarMenuText(getString(R.string.personal_setup_keep));
    	setActionbarBackText(getString(R.string.personal_setup_back));
    	hideActionbarBackTextLeftImg();
        setActionbarTitle(getString(R.string.edit_group_name));
        
        setActionbarMenuClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming comes before both checks. For example, "   " becomes empty and shows
				// group_chat_tips, and 21 characters left after trimming show group_chat_tips1.
				// length counts UTF-16 units.
				String newName = mEditText_groupname.getText().toString().trim();
				if(TextUtils.isEmpty(newName)){
					ToastUtil.getInstance().showToastBottom(GroupNameEditActivity.this, getString(R.string.group_chat_tips));
					return;
				}else if(newName.length()>20){
					ToastUtil.getInstance().showToastBottom(GroupNameEditActivity.this, getString(R.string.group_chat_tips1));
					return;
				}
				Intent intent = new Intent();
				// The field is read and trimmed again here, which gives the same value as newName.
				intent.putExtra("key_chatsetup_group_name", mEditText_groupname.getText().toString().trim());
				GroupNameEditActivity.this.setResult(Activity.RESULT_OK, intent);
				// Finishing delivers the intent to the launcher's onActivityResult together with
				// request code KEY_GROUP_NAME.
				ActivityTrans.finishActivityRightOut(GroupNameEditActivity.this);
			}
		});
        
    }
}
