/*
 * Preference key names shared by SpUtils, which writes one app-wide file, and SpUserUtils, which
 * writes one file per account. A value's type is fixed by the accessor that writes it, and
 * SpBaseUtils.get must be given a default of that same type. Renaming a constant is harmless, but
 * changing its string leaves values saved under the old string unreachable.
 */
package com.snail.jj.utils;

public class SpKeys {

    /** 用户名 */
    public final static String USERNAME = "username";
    /** 邮箱  */
    public final static String EMAIL = "email";
    /** 员工姓名  */
    public final static String USEREMPNAME = "userempname";
    /** 人的类型  */
    public final static String USEREMPTYPE = "useremptype";
    /** 头像  */
    public final static String USERHEAD = "userhead";
    /** oa密码  */
    public final static String PASSWORD = "password";
    /** 用户电话  */
    public final static String PHONENUM = "phonenum";
    /** 是否通过电话号码登录 */
    public final static String LOGINBYPHONE = "loginbyphone";
    /** 是否通过电话+区域号  */
    public final static String LOGINBYSERVERNUM = "loginbyservernum";

    /** 是否被强制退出 */
    public final static String KEY_IS_LOGOUT_BY_USER = "logout_by_user";
    public final static String KEY_IS_LOGIN_CONFLICT = "login_conflict";

    /** 密码找回方式 */
    public static final String KEY_VERIFICATION_TYPE = "key_verification_code";
    /** 安全手机号码状态 */
    public static final String KEY_SECURITY_MOBILE = "key_security_mobile";
    public static final String KEY_REGISTER_PHONE_NUMBER = "key_register_phone_number";

    /**
     * Read and written by SpUserUtils as a string, with a static in-memory copy in front of it.
     */
    public static final String KEY_BACKUP_RESTORE_STATE = "key_backup_state";
    /* 最后一次获取朋友的时间*/
    public static final String LAST_FREQUENT_EMP_SYNC_TIME  = "last_frequent_emp_sync_time";
    /* 最后一次获取联系人的群聊的时间*/
    public static final String LAST_CONTACT_GROUP_CHAT_SYNC_TIME  = "last_contact_group_chat_sync_time";
    /* 最后一次获取的顶置和免打扰会话时间*/
    public static final String LAST_CHAT_TOP_NO_DISTURB_SYNC_TIME  = "last_chat_top_no_disturb_sync_time";
    /* 最后一次获取通用设置的时间*/
    public static final String LAST_APP_SETTING_SYNC_TIME  =  "last_app_setting_sync_time";
    /* 最后一次获取备注信息的时间*/
    public static final String LAST_APP_REMARK_SYNC_TIME  =  "last_app_remark_sync_time";

    /**
     * Stored per account as a string; when unset, SpUserUtils builds the default from the
     * secondary domain.
     */
    public static final String SP_CURRENT_BEST_IP = "SP_CURRENT_BEST_IP";
    /**
     * Stored per account as an int, defaulting to 9876.
     */
    public static final String SP_CURRENT_BEST_PORT = "SP_CURRENT_BEST_PORT";

    /**
     * Boolean that reads as true when unset, unlike the per-company privacy keys, which are built
     * from prefixes held in SpUserUtils.
     */
    public final static String SYS_SET_PRIVACY = "sys_set_privacy";

    /**
     * Holds a long; SpUserUtils picks this key or KEY_SER_SET_TIME by its isFromServer flag.
     */
    public final static String KEY_APP_GET_TIME = "key_app_get_time";
    public final static String  KEY_SER_SET_TIME = "key_ser_set_time";
    /**
     * Boolean, false when unset.
     */
    public final static String KEY_ORGANIZE_OPERATE_STATUS = "key_organize_operate_status";
    /**
     * Holds a string, not a number, and is cached statically in SpUserUtils.
     */
    public static final String KEY_ORGANIZE_OPERATE_TIME = "key_organize_time";
    public static final String KEY_BLAND_SHOW = "key_bland_show";
    /**
     * Theme string, "" when unset; KEY_THEME_ENT_ID is stored next to it in the same per-account
     * file.
     */
    public static final String KEY_THEME = "key_theme";
    /**
     * Start page string, "" when unset.
     */
    public static final String KEY_APP_START_PAGE = "key_app_start_page";

    // 待我处理key
    public final static String KEY_FORM_PENDING = "key_form_pending";
    // 我处理的form
    public final static String KEY_FORM_MINE = "key_form_mine";
    // 全部单据列表
    public final static String KEY_FORM_LIST = "key_form_list";
    // 表单合并点人审批相关字段
    public final static String KEY_FORM_APPROVE = "key_form_approve";
    public final static String KEY_FORM_TYPE = "key_form_type";
    public final static String FORM_IDS = "key_form_ids";
    public final static String FORM_IS_COOPERATE = "key_form_is_cooperate";
    public final static String FORM_IS_MULTI = "key_form_is_multi";
    public final static String FORM_ENT_ID = "key_form_ent_id";
    public final static String FORM_COOPERATE_COMPANY = "key_fom_cooperate_company";
    /**
     * Holds a JSON string that is saved and returned as is, without parsing.
     */
    public static final String KEY_FORM_MERGER_INFO = "key_form_merge_info";

    public final static String SCAN_RESULT= "key_scan_result";
    /**
     * 加好友扫码标志
     */
    public final static String ADD_FRIEND_SCAN = "key_add_friend_scan";
    public final static String KEY_ADD_FRIEND_BEAN = "key_add_friend_bean";
    // 通讯录修改时开启的id
    public final static String KEY_COMPANY_ID = "key_company_id";
    public final static String KEY_DEP_ID = "key_dep_id";
    public final static String KEY_ENT_ID = "key_ent_id";

    // 登录间隔标识
    public final static String KEY_LOGIN_INTERVAL = "key_login_interval";
    /**
     * Kept in the app-wide file; SpUtils.addLoginErrorTimes overwrites this with the count it is
     * given.
     */
    public final static String KEY_LOGIN_ERROR_TIMES = "key_login_error_times";

    // 代理时间
    public final static String KEY_PROXY_TIME = "key_proxy_time";
    /**
     * Holds a JSON string; KEY_PROXY_TIME is stored as a long beside it.
     */
    public final static String KEY_PROXY_JSON = "key_proxy_json";

    /**
     * Boolean that reads as false until it is set.
     */
    public final static String KEY_PROTOCOL = "key_protocol";

    // 从通讯录打开权限设置类型
    public final static String KEY_SELECT_TYPE = "key_mSelectType";

    // 保密的Key
    public final static String KEY_DECRY = "key_decry";

    // 消息提醒
    public final static String KEY_MESSAGE_TYPE = "key_message_type";
    // xml服务器地址配置时间
    public final static String KEY_SERVER_INFO_TIME = "key_server_info_time";
    // xml服务器地址配置json
    public final static String KEY_SERVER_INFO_JSON = "key_server_info_json";
    // 二级域名
    public final static String KEY_SECONDARY_DOMAIN = "key_secondary_domain";
    // 语音会议
    public final static String KEY_VOICE_CONFERENCE_CODE = "key_voice_conference_code";
    // 邀请码
    public final static String KEY_INVITATION_CODE = "key_invitation_code";
    // 主题颜色切换企业ID
    public final static String KEY_THEME_ENT_ID = "key_theme_ent_id";
    /**
     * Single string holding both address and port, "" when unset.
     */
    public final static String KEY_GRAY_IP_port = "key_gray_ip_port";

    /**
     * App-wide int, default 1, cached statically in SpUtils.
     */
    public final static String KEY_FONT_SIZE = "key_font_size";

    /**
     * Int that reads as 0 when unset.
     */
    public final static String KEY_APP_VERSION = "key_app_version";
    /**
     * Long that reads as 0 when unset.
     */
    public final static String KEY_APP_OPEN_TIME = "key_app_open_time";

    /**
     * Per-account token string, cached in the SpUserUtils instance.
     */
    public static final String KEY_TOKEN = "key_token";
}
