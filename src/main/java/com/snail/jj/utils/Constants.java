/*
 * Gathers the app's shared constants in one place: limits, intent extra keys, handler and activity
 * codes, message status codes, broadcast action names, storage paths and two URL builders, grouped
 * by topic into static nested classes. Most fields are compile-time constants that the compiler
 * copies into each caller. A few are computed when their class is initialized: SNAIL_ENTER_ID
 * reads manifest meta-data, Files builds paths from storage directories, and XmppConst loads a
 * string resource, each through MyApplication.getInstance(). A nested class initializes on its own
 * first use, separately from the outer class, so each of these must first be touched only after
 * the application instance exists. DeviceInfoStatus's two fields and PUSH_TOKEN are the only
 * non-final fields and act as process-wide shared state.
 */
package com.snail.jj.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.snail.jj.MyApplication;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.broadcast.ReceiverActions;

import java.io.File;

/**
 * Static fields run their initializers in textual order when the class is first initialized.
 * CHAT_GROUP_AT_SPACE is declared above STRANGER and SPLIT_DRAFT_QUOTE, so it is already set when
 * they concatenate it. Reading any field that is not a compile-time constant, such as STRANGER,
 * initializes the class and so runs obtainSnailEnterId as well.
 */
public class Constants {
    /**
     * Seven steps of PER_TASK_PROGRESS fill this total exactly (7 × 15 = 105), so changing either
     * value changes how many finished tasks reach the end of the bar.
     */
    public static final int INIT_LOAD_DATA_TOTAL_PROGRESS = 105;//0-105(包括进入主界面)
    public static final int PER_TASK_PROGRESS = 15;

    /**
     * Holds the same value (80) as PER_SELECT_MAX_EMP_COUNT, but the two are separate fields, so
     * changing one leaves the other as it was.
     */
    public static final int MAX_SELECT_EMP_COUNT = 80;//默认最多选择人的个数
    /**
     * A limit that is separate from the overall cap of 80, and far smaller.
     */
    public static final int MAX_SELECT_EMP_COUNT_STAR_LIMIT = 3;//选择联系人星标好友数量不能大于该值
    public static final int PER_SELECT_MAX_EMP_COUNT = 80;//默认最多选择人的个数

    /**
     * 4 × 1024 = 4096 bytes.
     */
    public static final int BUFFER_SIZE = 4 * 1024;

    /**
     * ENCODE_UTF8 holds the same charset name under a second field name; either one works with
     * String.getBytes or new String(bytes, name).
     */
    public final static String ENCODING = "UTF-8";
    public static final String ENCODE_UTF8 = "UTF-8";
    public static final String HTTP = "http://";
    /**
     * Paired with SINGLE as a 1/0 flag for multiple versus single selection.
     */
    public static final int MULTIPLE = 1;
    public static final int SINGLE = 0;
    public static final String PARAM_KEY = "param_key";

    /**
     * A text prefix, with a trailing underscore, that marks read-then-destroy chat content; it is
     * compared as exact, case-sensitive text.
     */
    public static final String SNAP_CHAT_MSG = "burn_";//阅后即焚聊天

    /**
     * Together with CHAT_FACE_AFTER this brackets a face token in message text, so a token looks
     * like "[name]".
     */
    public static final String CHAT_FACE_BEFORE = "[";

    public static final String CHAT_FACE_AFTER = "]";

    public static final String CHAT_GROUP_AT = "@";

    /**
     * (char) 0x200B is U+200B, the Unicode zero-width space. It has no visible glyph, yet it is a
     * real character, so strings that contain it look like plain text but do not equal that text
     * through equals().
     */
    public static final String CHAT_GROUP_AT_SPACE = String.valueOf((char) 0x200B);


    /**
     * The ideographic enumeration comma, used here as a separator between joined values.
     */
    public static final String DB_SPACE = "、";

    //陌生人
    public static final String STRANGER = "陌生人" + CHAT_GROUP_AT_SPACE;

    //草稿默认换行标识
    public static final String SPLIT_DRAFT_QUOTE = "[" + CHAT_GROUP_AT_SPACE + "]";


    /**
     * Single-letter status codes compared as strings; STATUS_INVITED_ADD below is the other value.
     */
    public static final String STATUS_INVITED = "i";//群聊邀请状态i

    public static final String STATUS_INVITED_ADD = "a";//群聊邀请状态a

    /**
     * The trailing remark shows that the value passed under this key is a department id.
     */
    public static final String CURR_SELECT_CONTACT_KEY = "curr_select_contact_key";//dept_id

    public static final String DEPT_DEPT_ID_KEY = "dept_dept_id_key";

    public static final String DEPT_IS_ALL_SELECT = "dept_is_all_select";

    public static final String EMP_ID_KEY = "emp_id_key";

    public static final String EMP_PARAM_KEY = "emp_param_key";

    public static final String EMP_COUNT_KEY = "emp_count_key";

    public static final String CURRENT_OTHER_MEMBER_BY_VOICE = "current_other_members_by_voice";

    public static final String MSG_ACTION_KEY = "msg_action_key";

    public static final String MSG_ACTION_KEY_CREATE_VIDEO = "msg_action_key_create_video";

    public static final String MSG_ACTION_KEY_CREATE_VOICE = "msg_action_key_create_voice";

    public static final String MSG_GROUP_CHAT_COUNT = "msg_group_chat_count";

    /**
     * Message codes 1000 to 1021, with 1091 to 1093 and 1119 outside that run; a new code needs a
     * number that no code checked by the same receiver already uses.
     */
    public static final int MSG_BASE_FRAGMENT_CONTACT = 1000;

    public static final int MSG_CONTACT_GROUP_CHAT = 1002;

    public static final int MSG_CONTACT_SEARCH = 1003;

    public static final int MSG_CONTACT_DETAIL = 1004;

    public static final int MSG_CONTACT_UPDATE_TITLE = 1005;

    public static final int MSG_SELECT_CONTACT_ADD = 1007;

    public static final int MSG_SELECT_CONTACT_CREATE_GROUP_CHAT = 1008;

    public static final int MSG_SELECT_CONTACT_ORGANIZATION = 1009;

    public static final int MSG_SELECT_CONTACT_GROUP_CHAT = 1010;

    public static final int MSG_SELECT_CONTACT_UPDATE_ORGAN = 1011;

    public static final int MSG_EMP_MORE = 1012;

    public static final int MSG_ORGAN_MORE = 1013;

    public static final int MSG_CHAT_MORE = 1014;

    public static final int MSG_EMP_SELECT_MORE = 1015;

    public static final int MSG_ORGAN_SELECT_MORE = 1016;

    public static final int MSG_SELECT_OA_ADD = 1017;

    public static final int MSG_SELECT_OA_TURN = 1018;

    public static final int MSG_SELECT_OA_JS = 1019;

    public static final int MSG_SELECT_OA_JS_DEPT = 1119;

    public static final int MSG_SELECT_CONTACT_CREATE_GROUP_VOICE = 1020;

    public static final int MSG_SELECT_CONTACT_ADD_VOICE = 1021;

    public static final int MSG_SELECT_CONTACT_FRIEND = 1091;

    public static final int MSG_SELECT_CONTACT_RECENT = 1092;

    public static final int MSG_SELECT_CONTACT_COMMON = 1093;

    /**
     * Activity request and result codes in the 2000 to 2012 range are matched by number, so a
     * result is told apart only by the values checked in the receiving callback.
     */
    public static final int SELECT_CONTACT_REQUEST_CODE = 2000;

    public static final int SELECT_CONTACT_RESULT_CODE = 2001;

    public static final int SELECT_CONTACT_MORE_REQUEST_CODE = 2002;

    public static final int SELECT_CONTACT_MORE_EMP_RESULT_CODE = 2003;

    public static final int SELECT_CONTACT_MORE_ORGAN_RESULT_CODE = 2005;

    public static final int SELECT_CONTACT_SEARCH_ORGAN_REQUEST_CODE = 2006;

    public static final int SELECT_CONTACT_SEARCH_RESULT_CODE = 2007;

    public static final int SELECT_CONTACT_ORAGN_RESULT_CODE = 2008;
    public static final int SELECT_CONTACT_SEARCH_REQUEST_CODE = 2009;


    public static final int STRANS_CONTACT_MORE_EMP_RESULT_CODE = 2009;

    public static final int SEARCH_MESSAGE_REQUEST_CODE = 2010;

    public static final int VOICE_KICK_MEM_REQUEST_CODE = 2011;

    public static final int VOICE_KICK_MEM_RESULT_CODE = 2012;

    /**
     * Caps each search category at 200 results.
     */
    public static final int SEARCH_ORGAN_EMP_CHAT_COUNT = 200;

    public static final String SELECT_CONTACT_PARAM_KEY = "select_contact_param_key";

    public static final String SELECT_CONTACT_MEMBER_PARAM_KEY = "select_contact_member_param_key";

    public static final String SELECT_CONTACT_ORGAN_PARAM_KEY = "select_contact_organ_param_key";

    public static final String SELECT_FORM_EMP_PARAM_KEY = "select_form_emp_param_key";

    /**
     * A fixed identifier compared as an exact string, so case and hyphens must match.
     */
    public static final String HR_DEPT_DEP_ID = "46222B20-18E4-409D-B7B4-E606E78961C3";
    /**
     * Read flags are the strings "1" and "0", not integers, so they must be compared with
     * equals().
     */
    public static final String FORM_READ = "1";
    public static final String FORM_UNREAD = "0";

    /**
     * Form review states "1" to "6", stored and compared as strings.
     */
    public static final String FORM_CHECK_DRAFT = "1";
    public static final String FORM_CHECK_PROCESS = "2";
    public static final String FORM_CHECK_PASS = "3";
    public static final String FORM_CHECK_FAIL = "4";
    public static final String FORM_CHECK_RECALL = "5";
    public static final String FORM_CHECK_REDRAFT = "6";

    public static final String KEY_ENTER_ID = "enter_id";

    public static final String KEY_FORM_ID = "form_id";

    public static final String KEY_APPLY_ID = "apply_id";

    public static final String IS_SINGLE_TO_CREATE_GROUP = "is_single_to_create_group";

    /**
     * Each group of TYPE_ constants below starts its own numbering; the value 1, for example,
     * appears in the search, group and more groups, so a number has meaning only alongside the
     * screen that reads it.
     */
    public static final int TYPE_SEARCH_CONTACT_ORGAN = 0;

    public static final int TYPE_SEARCH_CONTACT_ORGAN_CHAT = 1;

    public static final int TYPE_GROUP_FREQUENT_EMP = 1;

    public static final int TYPE_GROUP_RECENT_EMP = 2;

    public static final int TYPE_GROUP_VOICE_EMP = 3;

    public static final int TYPE_MORE_EMP = 1;

    public static final int TYPE_MORE_ORGAN = 2;

    public static final int TYPE_MORE_SELECT_EMP = 3;

    public static final int TYPE_MORE_SELECT_ORGAN = 4;

    public static final int TYPE_MORE_GROUP_CHAT = 5;

    public static final int TYPE_MORE_CHAT_RECORD = 6;

    public static final int TYPE_SELECT_CONTACT_ADD = 1;

    public static final int TYPE_SELECT_CONTACT_GROUP_CHAT = 2;

    public static final int TYPE_SELECT_CONTACT_ORGAN = 2;

    public static final int TYPE_SELECT_CONTACT_ORGAN_CHAT = 3;

    public static final int TYPE_SELECT_OA_ADD = 5;

    public static final int TYPE_SELECT_OA_TURN = 5;

    public static final int TYPE_SELECT_OA_JS = 5;

    public static final int TYPE_SELECT_OA_JS_DEPT = 15;

    public static final int TYPE_SELECT_CONTACT_GROUP_VOICE = 6;

    public static final int TYPE_SELECT_CONTACT_ADD_VOICE = 7;

    public static final int TYPE_SELECT_CONTACT_GROUP_VIDEO = 8;

    /**
     * Paired with OTHER_APP (2) as an app category; the service ids listed between them begin with
     * "s_", the same text as XmppConst.SERVICE_PRE_NAME.
     */
    public final static int REGULAR_APP = 1;
    public final static String SCHEDULE_ID = "s_0053500ca2df48e29c9464044a37f2ba";//日程ID
    public final static String CONFERENCE_ASSISTANT_ID = "s_f84d705ae09f475d9343623e350fef42";//会议助手

    public final static int OTHER_APP = 2;

    /**
     * Computed once, when Constants is initialized, and then fixed for the life of the process; a
     * later change to the manifest meta-data is not seen until the process restarts.
     */
    public static final String SNAIL_ENTER_ID = obtainSnailEnterId();

    /**
     * Looks up this package's own ApplicationInfo with GET_META_DATA so that the manifest
     * meta-data bundle is loaded, then reads the "snail_enter_id" entry. A package that is not
     * found yields an empty string. A key that is missing from the bundle yields null, because
     * Bundle.getString returns null for absent keys.
     */
    private static String obtainSnailEnterId() {
        ApplicationInfo applicationInfo = null;
        try {
            // Both the PackageManager and the package name come from the application context, so
            // this call needs MyApplication.getInstance() to be set already.
            applicationInfo = MyApplication
                    .getInstance()
                    .getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            MyApplication.getInstance().getApplicationContext()
                                    .getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed; callers see the empty-string result and no exception
            // reaches them.
            e.printStackTrace();
            return "";
        }
        // Without GET_META_DATA in the lookup above, metaData would not be filled in.
        return applicationInfo.metaData.getString("snail_enter_id");
    }

    /**
     * Builds broadcast action names by appending a fixed suffix straight onto
     * ReceiverActions.PACKAGE_NAME, with no separator added here. Actions match as exact,
     * case-sensitive strings, so a sender and its receiver must both use the same field.
     */
    public static final class IntentAction {
        public static final String ACTION_GAG_CHANGE = ReceiverActions.PACKAGE_NAME + "ACTION_GAG_CHANGE";
        public static final String ACTION_CACHE_CLEAR = ReceiverActions.PACKAGE_NAME + "ACTION_CACHE_CLEAR";
        public static final String ACTION_EXTENTS_CACHE_LOAD_COMPLETE = ReceiverActions.PACKAGE_NAME + "ACTION_EXTENTS_CACHE_LOAD_COMPLETE";

        public static final String ACTION_CACHE_UPDATE = ReceiverActions.PACKAGE_NAME + "ACTION_CACHE_UPDATE";    //更新联系人缓存
        public static final String ACTION_READ_FRIENDS_OPERATE = ReceiverActions.PACKAGE_NAME + "ACTION_READ_FRIENDS_OPERATE";    //联系人操作
        public static final String ACTION_UPDATE_FRIENDS_OPERATE = ReceiverActions.PACKAGE_NAME + "ACTION_UPDATE_FRIENDS_OPERATE";    //更新联系人操作
        public static final String ACTION_UPDATE_FRIENDS = ReceiverActions.PACKAGE_NAME + "ACTION_UPDATE_FRIENDS";    //保存联系人
        public static final String ACTION_SAVE_COMPANY_FRIEND_COMPLETE = ReceiverActions.PACKAGE_NAME + "ACTION_SAVE_COMPANY_FRIEND_COMPLETE";    //保存类型

        /**
         * These two suffixes are lowercase while the others are uppercase; the exact text is what
         * matters when a receiver filters on them.
         */
        public static final String ACTION_PLAY_AUDIO = ReceiverActions.PACKAGE_NAME + "action_play_audio";
        public static final String ACTION_SHOW_IMAGE = ReceiverActions.PACKAGE_NAME + "action_show_image";

        /**
         * 更新会话列表某项(通过jid更新一个item),key=chatJid,value:RecentChatBean
         */
        public static final String ACTION_CHAT_LIST_DATA_ITEM_CHANGED = ReceiverActions.PACKAGE_NAME + "CHAT_LIST_DATA_ITEM_CHANGED";
        public static final String ACTION_CHAT_LIST_DATA_CHANGED = ReceiverActions.PACKAGE_NAME + "CHAT_LIST_DATA_CHANGED";
        public static final String ACTION_CHAT_LIST_DATA_DELETE_CHANGED = ReceiverActions.PACKAGE_NAME + "CHAT_LIST_DATA_DELETE_CHANGED";
        public static final String ACTION_CHAT_LIST_CLEAR = ReceiverActions.PACKAGE_NAME + "CHAT_LIST_CLEAR";
        public static final String ACTION_CHAT_UNREAD_COUNT_CHANGED = ReceiverActions.PACKAGE_NAME + "CHAT_UNREAD_COUNT_CHANGED";   //会话列表未读消息修改
        public static final String ACTION_FREQUENT_EMP_DATA_CHANGED = ReceiverActions.PACKAGE_NAME + "FREQUENT_EMP_DATA_CHANGED";

        public static final String ACTION_XMPP_SERVICE_FINALIZE = ReceiverActions.PACKAGE_NAME + "XMPP_SERVICE_FINALIZE";
        public static final String ACTION_LOGIN_ERROR = ReceiverActions.PACKAGE_NAME + "LOGIN_ERROR";
        public static final String ACTION_UPDATE_HEAD_IMAGE = ReceiverActions.PACKAGE_NAME + "ACTION_UPDATE_HEAD_IMAGE";


        public static final String ACTION_MESSAGE_COUNT = ReceiverActions.PACKAGE_NAME + "ACTION_MESSAGE_COUNT";
        /**
         * The suffix is literal text that contains the words TelephonyManager.CALL_STATE_OFFHOOK;
         * it is not the platform constant's value, so it matches only broadcasts sent with this
         * same field.
         */
        public static final String CALL_STATE_OFFHOOK = ReceiverActions.PACKAGE_NAME + "TelephonyManager.CALL_STATE_OFFHOOK";
        public static final String ACTION_CHAT_MESSAGE_READ = ReceiverActions.PACKAGE_NAME + "ACTION_CHAT_MESSAGE_READ";
    }

    /**
     * These paths are built when Files is first initialized, using Environment and
     * MyApplication.getInstance().getFilesDir(), and then never change. Some paths sit on shared
     * external storage and others in the app's internal files directory.
     */
    public static class Files {
        /**
         * If external storage were /storage/emulated/0, this would be /storage/emulated/0/jj, and
         * CRASH_LOG_FILE_PATH would be /storage/emulated/0/jj/crashlog/crash_log.txt.
         */
        public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jj";
        public static final String APP_FILES_PATH = APP_PATH + File.separator + "files";
        public static final String APP_THUMB_PIC_PATH = APP_PATH + File.separator + "thumbpic";
        /**
         * getFilesDir() returns a File; string concatenation uses its toString(), which is the
         * path, so this gives <internal files dir>/record.
         */
        public static final String APP_AUDIO_FILES_PATH = MyApplication.getInstance().getFilesDir() + File.separator + "record";
        public static final String APP_THUMB_DIR_PATH = MyApplication.getInstance().getFilesDir() + File.separator+"thumbTemp";
        /**
         * This path and SAVE_PATH end with a separator, while the others do not; when appending a
         * file name, check which form the path has to avoid a missing or doubled separator.
         */
        public static final String CROP_IMAGE_PARENT_PATH = APP_PATH + File.separator + ".crop" + File.separator;
        public static final String CRASH_LOG_PATH = Constants.Files.APP_PATH + File.separator + "crashlog";//crashlog
        public static final String CHAT_SDK_LOG_PATH = Constants.Files.APP_PATH + File.separator + "sdklog";//sdklog

        public static final String CHAT_SDK_FILE1_NAME = "imLogNew.txt";

        public static final String CHAT_SDK_FILE2_NAME = "imLogNew.1.txt";

        /**
         * Both log files sit in the same crashlog directory, built from CRASH_LOG_PATH.
         */
        public static final String CRASH_LOG_FILE_PATH = CRASH_LOG_PATH + File.separator + "crash_log.txt";
        public static final String LOGIN_LOG_FILE_PATH = CRASH_LOG_PATH + File.separator + "login_log.txt";
        public static final String SAVE_PATH = Constants.Files.APP_PATH + File.separator + "save" + File.separator;
    }

    /**
     * Builds form page URLs from a host that is looked up per enterprise id.
     */
    public static class URL {

        /**
         * Delegates to the FormManager singleton on every call; nothing is cached here, so each
         * URL reflects the host FormManager returns at that moment.
         */
        private static String getHostByEntId(String entId) {
            return FormManager.getInstance().getHostByEntId(entId);
        }

        //合同动态表单url
        public static String getFormDetailUrl(String entId) {
            return getHostByEntId(entId) + "/app/approve.html";

        }
        public static String getFormsApplyDetailUrl(String entId) {
            return getHostByEntId(entId) + "/app/applyForm.html";
        }
    }

    /**
     * Request kinds for the employee list; the values 0, 1, 2 and 5 are not contiguous, so a
     * switch over them should not assume a range.
     */
    public static class EMP_LIST_TYPE {
        public static final int REQUEST_TURN = 0;
        public static final int REQUEST_ADD = 1;
        public final static int REQUEST_JAVASCRIPT = 2;
        public static final int REQUEST_DEPT = 5;
    }


    /**
     * Values for Message.what; they must stay distinct within one Handler, which is why the small
     * values 0 to 21 are kept apart from 2015 and 2222.
     */
    public static class MsgWhat {
        public static final int CHAT_LIST_PULL_TO_ADD = 0;
        public static final int CHAT_LIST_LOAD = 1;
        public static final int CHAT_LIST_LOAD_END = 2;
        public static final int CHAT_LIST_UPDATE_GROUP = 10;
        public static final int CHAT_LIST_SEARCH_MESSAGE = 15;
        public static final int CLEAR_EDIT_TEXT = 2222;
        public static final int CHAT_LIST_SCROLL_BOTTOM = 20;
        public static final int CLEAR_QUOTE = 21;
        public static final int GROUP_NAME_CHANGE_FAIL = 2015;
    }


    /**
     * Valid is 0, and the errors count up from 0x0800: 0x0800 is 2048, 0x0801 is 2049 and 0x0802
     * is 2050.
     */
    public static class FileErrorCode {
        public final static int CODE_FILE_VALID = 0x0000; // 有效文件
        public final static int CODE_FILE_NOT_EXIT = 0x0800; // 文件不存在
        public final static int CODE_FILE_EMPTY = 0x0801; // 文件为空
        public final static int CODE_FILE_TOO_LARGE = 0x0802; // 文件太大
    }

    /**
     * Error codes held as strings ("1024" to "1028", and "1050" for anything else), so compare
     * them with equals(), not ==.
     */
    public static class HttpErrorCode {
        public final static String CODE_OUT_OF_MEMORY = "1024";
        public final static String CODE_MALFORMEDURL_EXCEPTION = "1025";
        public final static String CODE_PROTOCOL_EXCEPTION = "1026";
        public final static String CODE_IO_EXCEPTION = "1027";
        public final static String CODE_CONNECT_EXCEPTION = "1028";
        public final static String CODE_EXCEPTION = "1050";// 其他未知异常
    }

    /**
     * Mostly compile-time constants, but BROADCAST_MESSAGE_TITLE_NAME makes the first use of
     * XmppConst load a resource through MyApplication.
     */
    public static class XmppConst {
        public static final String APPROVAL_PRE_NAME = "approval_";
        public static final String BROADCAST_PRE_NAME = "b_";
        public static final String SERVICE_PRE_NAME = "s_";
        public static final String SERVER_GROUP_SERVE_PRE_NAME = "group_service_";
        /**
         * The string is resolved once, when XmppConst initializes, in the language active at that
         * moment; it stays the same after a later language switch until the process restarts.
         */
        public final static String BROADCAST_MESSAGE_TITLE_NAME = MyApplication.getInstance().getString(com.snail.jj.R.string.broadcast_message);
        public final static String BROADCAST_MESSAGE_LABEL = "all@broadcast.im.example";
        public static final int MAX_NEWS_SHOW_LENGTH = 16;
        public static final String NEWS = "news";
        public static final String VOICE = "voice";
        public static final String PIC = "pic";
        public static final String FILE = "file";
        public static final String VIDEO = "video";
        public static final String TEXT = "text";
        public static final String MEETING = "voicemeeting";
        public static final String VIDEOMEETING = "videomeeting";
        public static final String RESERVATION_MEETING = "reservationmeeting";
        public static final String SERVICE = "service";
        public static final String SCHEDULE = "schedule";
        public static final String TYPE = "type";
        public static final String FROM = "from";
        public static final String TO = "to";
        public static final String ID = "id";
        public static final String READMSG = "readmsg";
        public static final String CLEARTYPE = "cleartype";


        public static final String HTML = "html";

        /**
         * Read and stick flags are strings: unread is "0", read is "-1", stick is "1" and not
         * stick is "0".
         */
        public static final String IS_UNREAD = "0";
        public static final String IS_READ = "-1";
        public static final String IS_STICK = "1";
        public static final String IS_NOT_STICK = "0";

        /**
         * A three-way connection state: 0 connected, 1 connecting, -1 disconnected.
         */
        public static final int CONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int DISCONNECTED = -1;

        /**
         * Send states as ints, with string forms below made by String.valueOf; for example
         * CODE_ISSENDING -1 becomes "-1". Stored text must be compared against the string fields.
         */
        public static final int CODE_ISSENDSUCCEED = 1;//发送成功
        public static final int CODE_ISSENDFAIL = 0;//发送失败
        public static final int CODE_ISSENDING = -1;//正在发送
        public static final String ISSENDSUCCEED = String.valueOf(CODE_ISSENDSUCCEED);//发送成功
        public static final String ISSENDFAIL = String.valueOf(CODE_ISSENDFAIL);//发送失败
        public static final String ISSENDING = String.valueOf(CODE_ISSENDING);//正在发送

        /**
         * Upload states take 3 to 6 and receive/download states take 14 to 18, so they do not
         * overlap the send codes 1, 0, -1 and -2.
         */
        public static final int CODE_ISUPLOAD_SUCCESSED = 3;//上传成功
        public static final String IS_UPLOAD_SUCCESSED = String.valueOf(CODE_ISUPLOAD_SUCCESSED);//上传成功

        public static final int CODE_ISUPLOAD_FAILED = 4;//上传失败
        public static final String IS_UPLOAD_FAILED = String.valueOf(CODE_ISUPLOAD_FAILED);//上传失败

        public static final int CODE_ISUPLOAD_CANCEL = 5;//取消上传
        public static final String IS_UPLOAD_CANCEL = String.valueOf(CODE_ISUPLOAD_CANCEL);//取消上传

        public static final int CODE_ISUPLOAD_ING = 6;//上传中
        public static final String IS_UPLOAD_ING = String.valueOf(CODE_ISUPLOAD_ING);//上传中

        public static final int CODE_IS_RECEIVING_SUCCEED = 14;//服务器接收成功
        public static final String IS_RECEIVING_SUCCEED = String.valueOf(CODE_IS_RECEIVING_SUCCEED);//服务器接收成功

        public static final String IS_RECEIVING_CANCEL = String.valueOf(16);

        public static final int CODE_IS_DOWNLOAD_CANCEL = 15;//取消下载
        public static final String IS_DOWNLOAD_CANCEL = String.valueOf(CODE_IS_DOWNLOAD_CANCEL);//取消下载

        public static final int CODE_IS_DOWNLOAD_FAILED = 16;//下载失败
        public static final String IS_DOWNLOAD_FAILED = String.valueOf(CODE_IS_DOWNLOAD_FAILED);//下载失败

        public static final int CODE_IS_DOWNLOAD_ING = 17;//发送语音成功下载中
        public static final String IS_DOWNLOAD_ING = String.valueOf(CODE_IS_DOWNLOAD_ING);//发送语音成功下载中

        public static final int CODE_IS_VOICE_READ = 18;//已读语音
        public static final String IS_VOICE_READ = String.valueOf(CODE_IS_VOICE_READ);//已读语音

        /**
         * Voice download markers that are set directly as strings rather than derived from an int
         * code.
         */
        public static final String IS_UNLOAD = "1";//未下载
        public static final String IS_VOICE_DOWNLOAD_ING = "2";//正在下载语音

        /**
         * Message kinds as ints 0 to 4; the string names TEXT, VOICE and the others above are a
         * separate encoding of the same kinds.
         */
        public static final int TYPE_TEXT = 0;//文本
        public static final int TYPE_VOICE = 1;//语音
        public static final int TYPE_VIDEO = 2;//视频
        public static final int TYPE_PIC = 3;//图片
        public static final int TYPE_FILE = 4;//文件

        public static final String TRANS_TEXT = "tran_text";//转发文本
        public static final String TRANS_FILE = "tran_file";//转发文件

        public static final String PHONENUM = "phonenum";//手机号

        public static final int CODE_ISSEND_CANCEL = -2;//取消发送
        public static final String ISSEND_CANCEL = String.valueOf(CODE_ISSEND_CANCEL);//取消发送
        public static final String TYPE_FILE_CHOOSE_IN_SYSTEM = "type_file_choose_in_system";//从系统中选择文件

        public static final String GROUP_STATUS_CUSTOM = "1";

        /**
         * 文件后缀
         */
        public static final String FILE_KIND_PSD = ".psd";
        /**
         * Each suffix includes the leading dot, so it can be checked against a file name with
         * endsWith directly; the comparison is case-sensitive.
         */
        public static final String FILE_KIND_DOC = ".doc";
        public static final String FILE_KIND_DOCX = ".docx";
        public static final String FILE_KIND_XLS = ".xls";
        public static final String FILE_KIND_XLSX = ".xlsx";
        public static final String FILE_KIND_PPT = ".ppt";
        public static final String FILE_KIND_PPTX = ".pptx";
        public static final String FILE_KIND_PPS = ".pps";
        public static final String FILE_KIND_TXT = ".txt";
    }

    /**
     * Single-letter decisions sent with a form submission: agree, refuse and retain.
     */
    public static class FORM_SUBMIT {
        public final static String AGREE = "Y";
        public final static String REFUSE = "N";
        public final static String RETAIN = "R";
    }

    /**
     * Form list tabs 0 to 2: pending, my applications and finished approvals.
     */
    public static class FORM {
        public final static int PENDING = 0;//待办事项
        public final static int MINE = 1;//我的申请
        public final static int APPROVE = 2;//审批完毕
    }

    /**
     * The modes are 1 to 3; 0 is not used.
     */
    public static class ChatGrupInputType { //群聊天界面输入类型

        public static final int TYPE_INPUT = 1;//键盘输入

        public static final int TYPE_SET_UP_INFO = 2;//设置资料

        public static final int TYPE_GAG = 3;//禁言
    }

    public static class Http {
        public static class Header {
            /**
             * Header names and values used when building HTTP requests.
             */
            public static final String KEY_ACCEPT_ENCODING = "Accept-Encoding";

            public static final String KEY_ACCEPT = "Accept";

            public static final String KEY_CONTENT_TYPE = "Content-Type";

            public static final String KEY_CONTENT_LENGTH = "Content-Length";

            /**
             * "http.keepAlive" is the name of the standard Java networking system property, not an
             * HTTP header; its value "false" is the string form that System.setProperty expects.
             */
            public static final String KEY_KEEP_ALIVE = "http.keepAlive";

            public static final String VALUE_CONTENT_TYPE_JSON = "application/json";

            /**
             * "identity" asks the server for an uncompressed body.
             */
            public static final String VALUE_ACCEPT_ENCODING = "identity";

            public static final String VALUE_KEEP_ALIVE = "false";
        }
    }

    /**
     * FLAG_CHAT_ and CHAT_ values both use 1 and 2, but they belong to different settings.
     */
    public static class Values {
        public static final int FLAG_CHAT_NORMAL = 1;           //非典型场景

        public static final int FLAG_CHAT_MY_GROUP_CHAT = 2;    //从我的群聊进入聊天

        public static final int CHAT_MAINSEARCH = 1;            //主页搜索

        public static final int CHAT_ITEM_SEARCH = 2;           //聊天记录查询
    }

    /**
     * Keys for intent extras and stored settings. Some values do not mirror their names
     * (KEY_SELECT_TYPE is "key_mSelectType", KEY_VERIFICATION_TYPE is "key_verification_code"), so
     * search by value when tracing where a key is read.
     */
    public static class Keys {
        public static final String KEY_MAIN_FRAGMENT_POSITION = "key_main_fragment_position";

        public static final String KEY_NEWS_TIP = "key_news_tip";

        public static final String KEY_CHAT_WHERE_FLAG = "key_chat_where_flag";

        public static final String KEY_GROUP_ID = "key_group_id";

        public static final String KEY_COMPANY_ID = "key_company_id";

        public static final String KEY_GROUP_NAME = "key_group_name";

        public static final String KEY_GROUP_NAME_CHANGE = "key_group_name_change";

        public static final String KEY_GROUP_NAME_EDIT = "key_group_name_edit";

        public static final String KEY_GROUP_OWNER = "key_group_owner";

        public static final String KEY_GROUP_OPERATOR = "key_group_operator";

        public static final String KEY_GROUP_MEMBERS = "key_group_members";

        public static final String KEY_ALL_GROUP_MEMBERS = "key_all_group_members";

        public static final String KEY_CHOOSE_MEMBER_JID = "key_choose_member_jid";

        public static final String KEY_MESSAGE_TYPE = "key_message_type";

        public static final String KEY_MESSAGE = "key_message";

        public static final String KEY_MESSAGE_DRAFT_CHANGED = "key_message_draft_changed";

        public static final String KEY_EDIT_WORKSPACE = "key_edit_workspace";//工作台的应用管理根据用户是否拥有某项权限来确定入口是否可见

        public static final String KEY_LANGUAGE = "key_language"; //英文还是中文

        public static final String KEY_CHATMEETING_ROOMKEY = "key_chat_roomkey";

        public static final String KEY_REGISTER_PHONE_NUMBER = "key_register_phone_number";//注册手机号

        public static final String KEY_CHAT_SEARCH_ITEM = "key_chat_search_item"; //点击聊天item

        public static final String KEY_CHAT_SEARCH_ACTION = "key_chat_search_action";

        public static final String KEY_CHAT_UNREAD_COUNT = "key_chat_unread_count"; //未读消息数

        public static final String KEY_CHAT_NAME = "key_chat_name";

        public static final String KEY_CHATMEETING_ID = "key_chatmeeting_id";//会议id

        public static final String KEY_CODE = "key_code";

        public static final String KEY_CHAT_JID = "key_chat_jid";

        public static final String KEY_DEP_ID = "key_dep_id";

        public static final String KEY_ENT_ID = "key_ent_id";

        public static final String KEY_SELECT_TYPE = "key_mSelectType";

        public static final String KEY_GROUP_JID = "key_group_jid";//群聊

        /**
         * KEY_CHAT_VOICE_OR_VIDEO and its _CONFIG variant use "key_chat_video" values, so the name
         * and the stored key differ.
         */
        public static final String KEY_CHAT_VOICE_OR_VIDEO = "key_chat_video";

        public static final String KEY_CHAT_VOICE_OR_VIDEO_CONFIG = "key_chat_video_config";

        public static final String KEY_IS_GROUP_TO_GROUP = "key_is_group_to_group";

        public static final String KEY_FORM_TYPE = "key_form_type";

        public static final String KEY_MESSAGE_DISTURB = "key_message_disturb";//勿扰

        public static final String KEY_NEW_MSG_IS_SOUND = "key_new_msg_is_sound";

        public static final String KEY_VIBRATION_TIP = "key_vibration_tip";

        public static final String KEY_WARNING_TONE = "key_warning_tone";

        public static final String KEY_DEFAULT_NOTIFICATIONID = "key_default_notificationid";

        public static final String KEY_PIC_FILE_MSG_LIST = "key_pic_file_msg_list";

        public static final String KEY_RECORD_CRASHLOG = "key_record_crashlog";

        public static final String KEY_NEED_UPLOAD_LOG = "key_need_upload_log";

        public static final String KEY_NEED_UPLOAD_LOG_TIME = "key_need_upload_log_time";

        public static final String KEY_MODIFY_AVATAR = "key_modify_avatar";

        public static final String KEY_PIC_FILE_PATH_MD5 = "key_pic_file_path_md5";

        public static final String KEY_PIC_FILE_PATH = "key_pic_file_path";

        public static final String KEY_PIC_FILE_PATH_LIST = "key_pic_file_path_list";

        public static final String KEY_PIC_THUMB = "key_pic_thumb";

        public static final String KEY_VERIFICATION_TYPE = "key_verification_code"; //验证码用途类型

        public static final String KEY_SHOW_NEWS_DETAIL = "key_show_news_detail";

        public static final String KEY_VERSION_CODE = "key_version_code";

        public static final String KEY_MUST_UPDATE = "key_must_update";

        public static final String KEY_INVITATION_CODE = "key_invitation_code";//邀请码

        public static final String KEY_CHATSETUP_GROUP_NAME = "key_chatsetup_group_name";

        public static final String KEY_CHATSETUP = "key_chatsetup";

        public static final String KEY_CHATSETUP_CHATJID = "key_chatsetup_chatjid";

        public static final String KEY_APP_SAVED_PHONE = "key_app_saved_phone";

        public static final String KEY_APP_UPDATE_ID = "key_app_update_id";

        public static final String KEY_BLAND_SHOW = "key_bland_show"; //换皮肤

        public static final String KEY_OA_SA_PUNCH = "key_oa_sa_punch";

        public static final String KEY_OA_SA_OVER8 = "key_oa_sa_over8";

        public static final String KEY_OA_SA_LATE = "key_oa_sa_late";

        public static final String KEY_OA_SA_EARLY = "key_oa_sa_early";

        public static final String KEY_OA_SA_NOCARD = "key_oa_sa_nocard";

        public static final String KEY_OA_SA_LEAVE = "key_oa_sa_leave";

        public static final String KEY_VOICE_CONFERENCE_CODE = "key_voice_conference_code";

        public static final String KEY_VOICE_INVITOR = "key_voice_invitor";

        public static final String KEY_CHAT_TRANSMIT_ITEM = "key_chat_transmit_item";

        public static final String FORM_IS_COOPERATE = "key_form_is_cooperate";

        public static final String FORM_IS_MULTI = "key_form_is_multi";

        public static final String FORM_ENT_ID = "key_form_ent_id";

        public static final String FORM_IDS = "key_form_ids";

        public static final String KEY_IS_SET_UP_INTO = "key_is_set_up_into";

        public static final String FORM_COOPERATE_COMPANY = "key_fom_cooperate_company";

        public static final String KEY_ADD_FRIEND_BEAN = "key_add_friend_bean";
    }


    /**
     * Pairs each server error code with a description taken from ErrorUtil.
     */
    public static class ServerCode {
        public static final String CODE_ERROR_1 = "-1";
        public static final String CODE_ERROR_1_DESC = ErrorUtil.ERROR_SERVER_CLIENT;
        public static final String CODE_ERROR_2 = "-2";
        public static final String CODE_ERROR_2_DESC = ErrorUtil.ERROR_HTTP_TIP1;

        /**
         * STATE_ERROR and CODE_ERROR_1 are both "-1", so either field matches the same server
         * value.
         */
        public static final String STATE_OK = "0";
        public static final String STATE_ERROR = "-1";
    }

    /**
     * Voice conference keys and broadcast actions.
     */
    public static class VoiceConferenceCode{
        public static final String VOICE_EMP_ACCOUNTS = "employees";
        /**
         * These actions use a fixed prefix instead of ReceiverActions.PACKAGE_NAME as IntentAction
         * does, so a receiver must filter on these exact fields.
         */
        public static final String ACTION_VOICE_HEADSETPLUG = "com.snail.broadcast.ACTION_VOICE_HEADSETPLUG";
        public static final String ACTION_VOICE_ROOM_NAMECHANGE = "com.snail.broadcast.ACTION_VOICE_ROOM_NAMECHANGE";
        /**
         * An int code rather than an action string, despite the ACTION_ prefix.
         */
        public final static int ACTION_VOICE_MEMBER_TIME_STATUS = 5;
        public static final String ACTION_VOICE_TASK_TYPE = "service_task_type";

        public static final String VOICE_SELECTED_MEMBERS = "voice_selected_members";

    }

    /**
     * Popup categories 1 to 3.
     */
    public static class PopType {
        public static final int XMPP = 1;
        public static final int UPLOAD = 2;
        public static final int DOWNLOAD = 3;
    }


    /**
     * Holds mutable, process-wide audio state; its fields start as false and -1 each time the
     * process starts and keep whatever value was last written.
     */
    public static class DeviceInfoStatus {
        /**
         * Not final, so any code may set it and every reader sees the latest value.
         */
        public static boolean bluetoothConnected = false;
        /**
         * 目的在于每一次通话模式的切换以及蓝牙连接与断开的保存
         */
        public static int AUDIO_TYPE = -1;

        /**
         * AUDIO_TYPE holds one of these values (0 to 3), or -1 before any mode has been saved.
         */
        public static final int TYPE_AUDIO_LOUDER = 0;

        public static final int TYPE_AUDIO_RECEIVER = 1;

        public static final int TYPE_AUDIO_WIRE_HEAD_SET = 2;

        public static final int TYPE_AUDIO_BLUE_TOOTH = 3;
    }

    /**
     * Each country has two forms: a label with a space after the plus sign, such as "+ 86", and a
     * value without one, such as "+86". A number prefix must be compared against the _VALUE form.
     */
    public static class Country {
        public static final String CHINA = "+ 86";
        public static final String AMERICA = "+ 1";
        public static final String KOREA = "+ 82";
        public static final String RUSSIA = "+ 7";
        public static final String JAPAN = "+ 81";
        public static final String HK = "+ 852";
        public static final String TAIWAN = "+ 886";

        public static final String CHINA_VALUE = "+86";
        public static final String AMERICA_VALUE = "+1";
        public static final String KOREA_VALUE = "+82";
        public static final String RUSSIA_VALUE = "+7";
        public static final String JAPAN_VALUE = "+81";
        public static final String HK_VALUE = "+852";
        public static final String TAIWAN_VALUE = "+886";
    }

    /**
     * Non-final and shared across the process; it keeps its initial value until code assigns a
     * token.
     */
    public static String PUSH_TOKEN = "";

    /**
     * Product flavor names compared as plain strings: "jj", "us" and "mobile".
     */
    public static final String FLAVORS_VERSION_JJ = "jj";

    public static final String FLAVORS_VERSION_US = "us";

    public static final String FLAVORS_VERSION_MOBILE = "mobile";
}
