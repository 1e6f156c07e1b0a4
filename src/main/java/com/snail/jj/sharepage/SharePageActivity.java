/*
 * Receives content shared into the app by other apps and forwards it as a chat message to be
 * transmitted. initShareIntent turns the first ClipData item of an ACTION_SEND intent into a
 * MessageBean, either a text link or a local file, and stores it in shareIntent. onCreate then
 * sends it to ChatTransmitActivity when the user is logged in, or to GuideActivity otherwise. The
 * activity finishes straight away in every case and starts nothing when shareIntent was never
 * built.
 */
package com.snail.jj.sharepage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.block.chat.ui.ChatTransmitActivity;
import com.snail.jj.block.login.ui.GuideActivity;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.xmpp.bean.MessageBean;

import java.io.File;
import java.util.regex.Matcher;

public class SharePageActivity extends Activity {
    /**
     * Stays null unless initShareIntent completes a SEND message; both forwarding paths check it.
     */
    private Intent shareIntent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initShareIntent();

        if(MyApplication.getInstance().isHasLogin()){

            if(shareIntent != null)
            {
                shareIntent.setClass(SharePageActivity.this, ChatTransmitActivity.class);
                startActivity(shareIntent);
            }
        }else{
            goLoginPage();
        }

        finish();
    }


    /**
     * Intent.getClipData is available only from API 16, which is what the annotation marks.
     */
    @TargetApi(16)
    private void initShareIntent() {

        Intent intent = this.getIntent();
        if(intent == null)
            return;

        String action = intent.getAction();
        if(action == null)
            return;

        if (action.equals(Intent.ACTION_SEND)) {
            ClipData clipData = intent.getClipData();
            if(clipData == null)
                return;

            // Only the first item is used; any further shared items are ignored.
            ClipData.Item item = clipData.getItemAt(0);

            MessageBean messageBean = new MessageBean();
            // An item with text becomes a tran_text message; otherwise the item's URI is treated
            // as a file.
            if(item.getText() != null ){
                String text = item.getText().toString();

                messageBean.setType("tran_text");
                messageBean.setTypeex("");
                messageBean.setUrl("");
                if(!TextUtils.isEmpty(text)){
                    int urlStart = text.indexOf("http");
                    if (urlStart >= 0) {
                        text = text.substring(urlStart);
                        Matcher m = StringUtil.CCY_URL.matcher(text);
                        if (m.find()) {
                            messageBean.setContent(m.group());//链接
                        }
                    }

                }
            }else{
                    Uri uri = item.getUri();
                    messageBean.setType("tran_file");

                    // Resolves the URI to a file path. An unresolvable URI, or a path that fails
                    // checkFile, returns here, so shareIntent stays null and no screen is opened.
                    String filePath = FileUtils.getPath(MyApplication.getInstance(), uri);
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }

                    if (FileUtils.checkFile(SharePageActivity.this, filePath) != 0) {
                        Logger.i("PreView", "checkFile file is not valid , path--" + filePath);
                        return;
                    }
                    messageBean.setUrl(filePath);

                    File file = new File(filePath);
                    long size = file.length();

                    String fileName = file.getName();
                    // getName already drops directories; this step also strips everything up to
                    // the last File.pathSeparator (":" on Android), so "a:b.txt" becomes "b.txt",
                    // while a name without one is kept whole.
                    fileName = fileName.substring(fileName.lastIndexOf(File.pathSeparator) + 1);

                    // The type extra is derived from the file size alone.
                    String typeex = MessageBean.getFileTypeex(size);

                    messageBean.setTypeex(typeex);
                    messageBean.setContent(fileName);

            }
            // The message starts in the sending state with an empty thumbnail.
            messageBean.setIsFaild(Constants.XmppConst.ISSENDING);
            messageBean.setThumb("");

            shareIntent = new Intent();
            shareIntent.putExtra("key_chat_transmit_item", messageBean);
        }
    }

    private void goLoginPage(){
        if(shareIntent != null){
            shareIntent.setClass(this, GuideActivity.class);
            // The same intent, still carrying the shared message, is sent to the guide screen in a
            // new task.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        }
    }

}
