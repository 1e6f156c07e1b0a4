/*
 * Runs captcha requests on the IntentService's background thread and reports each result to the
 * app event bus. newIntent packs a request type and a dialog flag, and onHandleIntent reads them
 * back. For type 0, login generates a fresh UUID, builds the verify argument and requests a
 * captcha image for that UUID. The stream callback fills a ValidateEvent with either the decoded
 * bitmap or the server's error message, and onCompleted posts it. Types 1 and 2 reach empty
 * methods.
 */
package com.snail.jj.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.snail.http.api.server.OtherService;
import com.snail.http.base.ResultStreamSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.event.BusProvider;
import com.snail.jj.net.product.bean.ImageValidateBean;
import com.snail.jj.utils.HttpUtil;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.validate.ValidateConstants;
import com.snail.jj.validate.ValidateEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateIntentService extends IntentService {

    public static final String TAG = ValidateIntentService.class.getSimpleName();
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_IS_DIALOG = "key_is_dialog";
    /**
     * Kept in fields because the asynchronous callback reads isDialog after onHandleIntent has set
     * it.
     */
    private int type;
    private boolean isDialog;

    public static Intent newIntent(int type, boolean isDialog) {
        Intent intent = new Intent(MyApplication.getInstance(), ValidateIntentService.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_IS_DIALOG, isDialog);
        return intent;
    }

    public ValidateIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A missing type extra defaults to 0, which selects the login captcha; any value other
        // than 0, 1 or 2 does nothing.
        type = intent.getIntExtra(KEY_TYPE, 0);
        isDialog = intent.getBooleanExtra(KEY_IS_DIALOG, false);
        switch (type) {
            case 0:
                login();
                break;
            case 1:
                register();
                break;
            case 2:
                resetPwd();
                break;
            default:
                break;
        }
    }


    private void login() {
        final ValidateEvent validateEvent = new ValidateEvent();
        // The same UUID goes into the JSON body, the request and the posted event, which ties the
        // returned image to this request.
        String uuid = UUID.randomUUID().toString();
        validateEvent.uuid = uuid;
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String string = dataJson.toString();
        // getAccessVerify receives the JSON body, a path string and the same project, app and
        // business values that getLoginValidate sends; its result travels as a request argument
        // alongside the UUID.
        final String result = ValidateConstants.getAccessVerify(string, "/cloud/captcha/generation/".concat("YOUR_SECRET_KEY"), "YOUR_PROJECT_ID", "YOUR_APP_ID", "YOUR_BIZ_ID", "60", "1.0", "YOUR_APP_KEY");
        OtherService.getLoginValidate("1.0", "YOUR_PROJECT_ID", "YOUR_APP_ID", "YOUR_BIZ_ID", "60", result, uuid, new ResultStreamSubscriber(MyApplication.getInstance()) {
            @Override
            public void onSuccess(InputStream inputStream) {
                if (inputStream != null) {
                    byte[] bytes = HttpUtil.getBytes(inputStream);
                    if (bytes != null) {
                        // A response that decodes as an image is the captcha and yields result 0
                        // with the bitmap. Any other response is read as JSON error text.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            validateEvent.code = bitmap;
                            validateEvent.result = 0;
                        } else {
                            // The bytes are decoded with the platform default charset. Blank text
                            // leaves errorMsg unset but still sets result 1.
                            String json = new String(bytes);

                            if (!StringUtil.isBlank(json)) {
                                Gson gson = new Gson();
                                ImageValidateBean imageValidateBean = gson.fromJson(json, ImageValidateBean.class);
                                String code = imageValidateBean.getCode();
                                // Server code "2" sets ignore on the event, which still carries
                                // result 1 and the server's message.
                                if ("2".equals(code)) {
                                    validateEvent.ignore = true;
                                }
                                validateEvent.errorMsg = imageValidateBean.getMessage();
                            }
                            validateEvent.result = 1;
                        }
                    }
                    // The stream is closed whether or not the bytes decoded; if getBytes returned
                    // null, the result keeps whatever value the event started with.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                // On a network or server error, the result becomes the error's own code rather
                // than 0 or 1.
                validateEvent.result = e.getCode();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The event is posted only here, so it goes out with whatever the earlier
                // callbacks set, tagged with the request's dialog flag.
                validateEvent.isDialog = isDialog;
                BusProvider.getInstance().post(validateEvent);
            }
        });
    }

    private void register() {

    }

    private void resetPwd() {

    }
}
