/*
 * Runs ping against two addresses from the launching intent at once and streams each one's output
 * into its own scrolling pane. A button click posts message 0 to mPingHandler, which sets isPing
 * and starts one background thread per address. Each thread reads ping output line by line and
 * sends message 1, with arg1 telling which pane the line belongs to. Clicking again clears isPing;
 * each thread then stops at its next line, destroys its process and sends message 2 to restore the
 * button text. All view updates happen inside the handler on the main thread, so the worker
 * threads never touch views.
 */
package com.snail.jj.block.pop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingPopActivity extends BaseFragmentActivity {

    private ScrollView mScrollView_Proxy;
    private ScrollView mScrollView_NoProxy;
    private TextView mTextView_Proxy;
    private TextView mTextView_NoProxy;
    private TextView mTextView_ProxyIp;
    private Button mButton_Ping;

    /**
     * Proxy target, taken from the intent and then re-read from the shown text each time pinging
     * starts.
     */
    private String mProxyIp = "";
    private String mNoProxyIp = "";

    /**
     * Set on the main thread when pinging starts and cleared by a second click. Worker threads
     * read it after each output line to decide whether to continue.
     */
    private boolean isPing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ping_pop);
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        findViews();
        setListeners();
        initFromIntent();
    }

    private void initFromIntent(){
        Intent intent = getIntent();
        mProxyIp = intent.getStringExtra("proxy_ip");
        mNoProxyIp = intent.getStringExtra("noproxy_ip");

        setActionbarTitle(mProxyIp);

        mTextView_ProxyIp.setText(mProxyIp);
    }

    private void findViews(){
        mScrollView_Proxy = (ScrollView) findViewById(R.id.sv_proxy_result);
        mScrollView_NoProxy = (ScrollView) findViewById(R.id.sv_no_proxy_result);
        mTextView_Proxy = (TextView) findViewById(R.id.tv_proxy_result);
        mTextView_NoProxy = (TextView) findViewById(R.id.tv_no_proxy_result);

        mTextView_ProxyIp = (TextView) findViewById(R.id.tv_proxy_ip);
        mButton_Ping = (Button) findViewById(R.id.btn_ping);
    }

    private void setListeners(){
        mButton_Ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPing){
                    mPingHandler.sendEmptyMessage(0);
                }else {
                    isPing = false;
                }
            }
        });
    }

    /**
     * Message 0 starts both pings, 1 appends one output line to a pane, and 2 resets the button
     * label after a stop.
     */
    private Handler mPingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 0:
                    mButton_Ping.setText("停止Ping");
                    isPing = true;
                    // The proxy target is re-read from the displayed field instead of reusing the
                    // stored intent value.
                    mProxyIp = mTextView_ProxyIp.getText().toString();
                    pingAsync(mProxyIp);
                    pingAsync(mNoProxyIp);
                    break;
                case 1:
                    int isNoProxy = msg.arg1;
                    String result = msg.obj.toString();
                    // The header line that ping prints first begins with PING and is skipped, so
                    // only reply and summary lines are appended.
                    if(result.startsWith("PING")){
                        break;
                    }

                    // arg1 is 0 for the proxy address and 1 for the no-proxy one, as set in ping.
                    if(isProxy(isNoProxy)){
                        String proxyPrevTxt = mTextView_Proxy.getText().toString();
                        mTextView_Proxy.setText(proxyPrevTxt + "\r\n" + msg.obj.toString());
                        mScrollView_Proxy.fullScroll(View.FOCUS_DOWN);
                    }else {
                        String noProxyPrevTxt = mTextView_NoProxy.getText().toString();
                        mTextView_NoProxy.setText(noProxyPrevTxt + "\r\n" + msg.obj.toString());
                        mScrollView_NoProxy.fullScroll(View.FOCUS_DOWN);
                    }
                    break;
                case 2:
                    mButton_Ping.setText("开始Ping");
                    break;
            }
        }
    };

    private void pingAsync(final String ip){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ping(ip);
            }
        }).start();
    }

    private void ping(final String ip){
        Process process  = null;
        BufferedReader in = null;

        try {
            // A null or blank address returns at once. A value starting with "-" is rejected so
            // ping cannot read it as an option.
            String target = ip == null ? "" : ip.trim();
            if (target.isEmpty() || target.startsWith("-")) {
                return;
            }
            // Passing an argument array runs ping directly with the target as a single argument,
            // without a shell parsing it.
            process = Runtime.getRuntime().exec(new String[]{"ping", "-w", "1000", target});

            InputStream inputStream = process.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line;
            // Output is tagged by comparing with mNoProxyIp. If both intent addresses are equal,
            // output from both threads lands in the no-proxy pane.
            boolean isNoProxy = TextUtils.equals(mNoProxyIp, ip);
            while ((line = in.readLine()) != null) {
               // Checked once per line, so a stop takes effect only when the process prints its
               // next line.
               if(isPing){
                   sb.append(line);
                   Message msg = mPingHandler.obtainMessage(1);
                   msg.obj = line;
                   msg.arg1 = isNoProxy ? 1 : 0;
                   msg.sendToTarget();
               }else {
                   mPingHandler.obtainMessage(2).sendToTarget();
                   process.destroy();
                   break;
               }
            }

            // Waits for exit. An IOException or interrupt ends the thread quietly, and finally
            // closes the reader and destroys the process on every path.
            process.waitFor();
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // performClick while pinging clears isPing through the click handler, so the worker
        // threads stop at their next output line.
        if(isPing){
            mButton_Ping.performClick();
        }
        super.onDestroy();
    }

    /**
     * 0 in arg1 marks the proxy pane.
     */
    private boolean isProxy(int value){
        return value == 0;
    }
}
