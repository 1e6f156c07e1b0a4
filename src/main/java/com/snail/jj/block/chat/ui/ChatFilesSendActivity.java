/*
 * Previews one chat file, passed in as a ChatFileBean under key_pic_thumb, and returns its uri and
 * name to the caller as an OK result when the user taps Send. Pictures and videos are loaded into
 * the image view with Glide, and the video view is shown only for videos. Other files get a type
 * icon chosen from the suffix of the file name. The file viewer and the open button stay hidden.
 */
package com.snail.jj.block.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.tbs.SuperFileView;
import com.snail.jj.utils.OpenfileFunction;
import com.snail.jj.xmpp.bean.ChatFileBean;

public class ChatFilesSendActivity extends BaseFragmentActivity{
	
	private SuperFileView mSuperFileView;
	
	private ImageView img;
	private ImageView video;
	private View file;
	private ImageView iv_file;
	private TextView tv_file;
	
	/**
	 * Set in initDatas during onCreate and read by the Send handler, so the launching intent must
	 * carry it.
	 */
	private ChatFileBean chatFileBean;
   
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_files_send);
        
        initActionBar();
		initViews();
		initDatas();
    }

	private void initActionBar() {
		initActionbarView();
		setActionbarMenuVisibility(View.VISIBLE);
		setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText(getString(R.string.chat_detail_send));
        setActionbarMenuClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 成功返回
				Intent intent = new Intent();
				// The result packs the uri as data and the file name as the intent action, and
				// sets type_file_choose_in_system to false.
				intent.setData(Uri.parse(chatFileBean.uri));
				intent.setAction(chatFileBean.name);
				intent.putExtra("type_file_choose_in_system", false);
				
				// -1 equals Activity.RESULT_OK, which ChatFilesActivity forwards to its own
				// caller.
				setResult(-1, intent);
				finish();
			}
		});
	
		setActionbarBackVisibility(View.VISIBLE);
		setActionbarTitle(getString(R.string.file_review));
	}
    
    /** 控件初始化 */
    private void initViews() {
    	mSuperFileView = (SuperFileView) this.findViewById(R.id.mSuperFileView);
    	mSuperFileView.setVisibility(View.GONE);
    	img = (ImageView) findViewById(R.id.scaleImageView);
    	video = (ImageView) findViewById(R.id.video);
    	file = findViewById(R.id.file);
    	iv_file = (ImageView) findViewById(R.id.iv_file);
    	tv_file = (TextView) findViewById(R.id.tv_file);
    	
    	findViewById(R.id.btn_open).setVisibility(View.GONE);
	 }
    
    /** 数据初始化 */
    private void initDatas() {
    	chatFileBean = getIntent().getParcelableExtra("key_pic_thumb");
    	
    	// Both checks look only at the file name; Glide loads the uri into the image view for
    	// either kind.
    	final boolean isVideo = OpenfileFunction.isVideoType(chatFileBean.name);
    	final boolean isPic = OpenfileFunction.isPicType(chatFileBean.name);
    	if(isVideo || isPic){
    		img.setVisibility(View.VISIBLE);
			file.setVisibility(View.GONE);
    		
    		// The generic file icon is shown as a placeholder while the uri loads.
    		Glide.with(img).load(chatFileBean.uri).placeholder(R.drawable.chat_detail_file_more_max).into(img);
    		img.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    			}
    		});
    	}else{
    		file.setVisibility(View.VISIBLE);
    		iv_file.setVisibility(View.VISIBLE);
    		
    		setFileImg(iv_file, chatFileBean.name);
    		img.setOnClickListener(null);
    	}
    	
    	video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    	tv_file.setVisibility(View.VISIBLE);
    	// The name label is shown for every file type.
    	tv_file.setText(chatFileBean.name);
    }
    
	/**
	 * Suffix tests are case-sensitive and run in order. report.docx gets the doc icon, but
	 * REPORT.DOCX, an empty name or an unknown suffix such as .zip falls through to the generic
	 * icon.
	 */
	private void setFileImg(ImageView iv_img, String name) {
		if (TextUtils.isEmpty(name)) {
			iv_img.setImageResource(R.drawable.chat_detail_file_more_max);
			return;
		}

		if (name.endsWith(".doc") || name.endsWith(".docx")) {
			iv_img.setImageResource(R.drawable.chat_detail_file_doc_max);
			return;
		}
		if (name.endsWith(".ppt") || name.endsWith(".pptx") || name.endsWith(".pps")) {
			iv_img.setImageResource(R.drawable.chat_detail_file_ppt_max);
			return;
		}
		if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			iv_img.setImageResource(R.drawable.chat_detail_file_xls_max);
			return;
		}
		if (name.endsWith(".psd")) {
			iv_img.setImageResource(R.drawable.chat_detail_file_psd_max);
			return;
		}
		
		iv_img.setImageResource(R.drawable.chat_detail_file_more_max);
		return;
	}
    
    /** 
     * 以系统方式打开文档 
     * */
    private void openFileOutside(){
    	startActivity(OpenfileFunction.openFile(chatFileBean.uri));
    }

}
