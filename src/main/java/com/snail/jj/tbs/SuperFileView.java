/*
 * Wraps a Tencent TBS reader view so that a document file can be shown inside a layout. The
 * constructors chain down to the three-argument one, which adds a reader that fills the whole
 * frame. show hands this view to the registered listener through onGetFilePath, and displayFile
 * takes the File to show. displayFile prepares a temp directory, checks the extension with
 * preOpen, and either opens the file or reports onFileOpenError to the listener. onStopDisplay
 * forwards a stop to the reader.
 */
package com.snail.jj.tbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.snail.jj.utils.Logger;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class SuperFileView extends FrameLayout implements TbsReaderView.ReaderCallback
{
	private static String TAG = "SuperFileView";
	private TbsReaderView mTbsReaderView;
	
	private OnGetFilePathListener mOnGetFilePathListener;
	
	private Context context;
	

	private int saveTime = -1;

	
	public SuperFileView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SuperFileView(@NonNull Context context) {
		this(context, null);
	}

	public SuperFileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTbsReaderView = new TbsReaderView(context, this);
		// -1 is MATCH_PARENT for both width and height, so the reader fills the frame.
		addView(mTbsReaderView, new LinearLayout.LayoutParams(-1,-1));
		this.context = context;
	}

	public void setOnGetFilePathListener(OnGetFilePathListener paramOnGetFilePathListener)
	{
	    mOnGetFilePathListener = paramOnGetFilePathListener;
	}

	private TbsReaderView getTbsReaderView(Context context)
	{
		return new TbsReaderView(context,this);
	}
	
	public void displayFile(File mFile)
	{
		if(mFile==null || TextUtils.isEmpty(mFile.toString())){
			Logger.e("文件路径无效！");
			return;
		}
		// mkdir creates only the last directory level; a failure is logged and opening continues
		// anyway.
		String bsReaderTemp = "/storage/emulated/0/TbsReaderTemp";
		File bsReaderTempFile =new File(bsReaderTemp);

		if (!bsReaderTempFile.exists())
		{	
			Logger.d("准备创建/storage/emulated/0/TbsReaderTemp！！");
			boolean mkdir = bsReaderTempFile.mkdir();
			if(!mkdir){
				Logger.e("创建/storage/emulated/0/TbsReaderTemp失败！！！！！");
			}
		}
		Bundle localBundle = new Bundle();
		Logger.d(mFile.toString());
		// The bundle gives the reader the file path and a temp directory under external storage.
		localBundle.putString("filePath", mFile.toString());
		localBundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
		// Falls back to a new reader if none is held.
		if(mTbsReaderView==null){
			mTbsReaderView = getTbsReaderView(context);
		}

		// preOpen receives the extension without its dot; when it returns false, the reader does
		// not open the file and only the listener is told.
		boolean result = mTbsReaderView.preOpen(getFileType(mFile.toString()), false);
		if(result){
			mTbsReaderView.openFile(localBundle);
		}else{
			if(mOnGetFilePathListener!=null){
				mOnGetFilePathListener.onFileOpenError();
			}
		}
	}
	
	 private String getFileType(String paramString)
	 {
		 if(TextUtils.isEmpty(paramString)){
			 Logger.d(TAG,"paramString---->null");
			 return "";
		 }
	     Logger.d(TAG,"paramString:"+paramString);
		 // Takes the text after the last dot, so "/sdcard/report.docx" gives "docx"; a path with
		 // no dot gives an empty type.
		 int i = paramString.lastIndexOf('.');
	     if (i <= -1) {
	    	 Logger.d(TAG,"i <= -1");
	    	 return "";
	     }
	     String str = paramString.substring(i+1);
	     Logger.d(TAG,"paramString.substring(i + 1)------>"+str);
	     return str;
	  }
	
	
	/**
	 * Does nothing when no listener is set.
	 */
	public void show(){
		if(mOnGetFilePathListener!=null){
			mOnGetFilePathListener.onGetFilePath(SuperFileView.this);
		}
	}
	
	public interface OnGetFilePathListener
	{
	    public void onFileOpenError();
	    public void onGetFilePath(SuperFileView paramSuperFileView);
	}

	@Override
	public void onCallBackAction(Integer paramInteger, Object paramObject1, Object paramObject2)
	{
		// Reader callbacks are only logged along with their action code.
		Logger.e("****************************************************"+paramInteger);

	}

	public void onStopDisplay(){
		if(mTbsReaderView!=null){
			// Forwards onStop to the reader when one is held.
			mTbsReaderView.onStop();
		}
	}

}
