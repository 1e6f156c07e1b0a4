/*
 * Defines the local SQLite schema as string constants: nested holder classes give column names,
 * and outer constants give table names and CREATE TABLE, CREATE VIEW and CREATE INDEX statements
 * built by joining those names. Static methods build DDL for tables whose names come from the
 * caller, such as per-chat message tables and per-user employee tables named "emps_" plus an id.
 * Most tables pair an AUTOINCREMENT key with one column, or a pair of columns, marked UNIQUE ON
 * CONFLICT REPLACE. With that clause, inserting a row with an existing key deletes the old row and
 * stores the new one instead of failing. Nothing here runs SQL; callers pass these strings to the
 * database.
 */
package com.snail.jj.db.base;

/**
 * Because this class is itself named BaseColumns, each nested holder has to name
 * android.provider.BaseColumns in full. An unqualified BaseColumns would resolve to this enclosing
 * class, and the holders would lose the inherited _ID ("_id") and _COUNT constants.
 */
public class BaseColumns {
	/**
	 * Column names for the green_office_dept table built by CREATE_TABLE_DEPT, where dept_id is
	 * unique and a repeated dept_id replaces the earlier row.
	 */
	public class DepartmentColumns implements android.provider.BaseColumns {
		public static final String ENT_ID = "ent_id";
		public static final String DEPT_ID = "dept_id";
		public static final String DEPT_CODE = "dept_code";
		public static final String DEPT_NAME = "dept_name";
		public static final String DEPT_DESC = "dept_desc";
		public static final String LABEL_INDEX = "label_index";
		public static final String STATUS = "status";
		/**
		 * The stored column is dept_parent_id, not parent_id as in the depts table, so queries on
		 * green_office_dept must use this constant.
		 */
		public static final String PARENT_ID = "dept_parent_id";
		public static final String EMP_NUM = "emp_number";
		/**
		 * This table's date column is "oper_date", while most other holders use "operate_date".
		 * Mixing OPERATE_DATE constants from different holders against green_office_dept would
		 * name a column that does not exist.
		 */
		public static final String OPERATE_DATE = "oper_date";
		public static final String DEPT_NAME_FIRST_LETTER = "dept_name_first_letter";
		public static final String DEPT_NAME_PIN_YIN = "dept_name_pin_yin";
		public static final String SORT_KEY = "sort_key";
	}

	/**
	 * Column names for green_office_ent as created by CREATE_TABLE_ENTERPRISE; ent_id is unique
	 * there, so the last insert for an enterprise id wins.
	 */
	public class EnterpriseColumns implements android.provider.BaseColumns {
		public static final String ENT_ID = "ent_id";
		public static final String ENT_NAME = "ent_name";
		public static final String ENT_NO = "ent_no";
		public static final String ENT_ADDRESS = "ent_address";
		public static final String ENT_MAIL = "ent_mail";
		public static final String ENT_TEL = "ent_tel";
		public static final String STATUS = "status";
		public static final String DEPT_NUMBER = "dept_number";
		public static final String ENT_URL = "ent_url";
		public static final String ENT_DESC = "ent_desc";
		public static final String OPERATE_DATE = "operate_date";
	}

	/**
	 * Link rows between employees and departments in green_office_emp_dept. Only the (emp_id,
	 * dept_id) pair is unique, so one employee can hold rows for several departments.
	 * CREATE_VIEW_EMPLOYEE joins on emp_id and yields one view row per such link.
	 */
	public class EmpDeptColumns implements android.provider.BaseColumns {
		public static final String EMP_ID = "emp_id";
		public static final String DEPT_ID = "dept_id";
		public static final String ENT_ID = "ent_id";
		public static final String DEPT_STATUS = "dept_status";
		public static final String DEPT_STRUCT = "dept_struct";
		public static final String REMARK = "remark";
		public static final String OPERATE_DATE = "operate_date";
	}

	/**
	 * Personal details in green_office_emp_detail, keyed uniquely by per_id. CREATE_VIEW_EMPLOYEE
	 * joins this table to green_office_emp through per_id.
	 */
	public class EmployeeDetailColumns implements android.provider.BaseColumns {
		public static final String PER_ID = "per_id";
		public static final String PER_NAME = "per_name";
		public static final String PER_AGE = "per_age";
		public static final String SEX = "sex";
		public static final String PHONE = "phone";
		public static final String ADDRESS = "address";
		public static final String EDUCATION = "education";
		public static final String NATION = "nation";
		public static final String AVATAR = "avatar";
		public static final String AVATAR_MD5 = "avatar_md5";
		public static final String MARRIAGE = "marriage";
		public static final String PRIVATE_MAIL = "private_mail";
		public static final String NET_CONTACT = "net_contact";
		public static final String REMARK = "remark";
		public static final String OPERATE_DATE = "operate_date";
	}

	/**
	 * Column names for green_office_emp, where emp_id is unique. PER_ID is the link to
	 * green_office_emp_detail in the employee view.
	 */
	public class EmployeeColumns implements android.provider.BaseColumns {
		public static final String ENT_ID = "ent_id";
		public static final String EMP_ID = "emp_id";
		public static final String EMP_NO = "emp_no";
		public static final String EMP_NAME = "emp_name";
		public static final String EMP_ACCOUNT = "emp_account";
		public static final String EMP_YEARS = "emp_years";
		public static final String EMP_TYPE = "emp_type";
		public static final String STAR = "star";
		public static final String CATEGORY = "category";
		public static final String DIMISSION_DATE = "dimission_date";
		public static final String ENTRANT_DATE = "entrant_date";
		public static final String POST = "post";
		public static final String JOB_TYPE_NAME = "job_type_name";
		public static final String JOB_DESC = "job_desc";
		public static final String LEADER = "leader";
		public static final String MAIL_ACCOUNT = "mail_account";
		public static final String MANAGE_LEVEL = "manage_level";
		public static final String PER_ID = "per_id";
		public static final String SKILL_LEVEL = "skill_level";
		public static final String STATUS = "status";
		public static final String WORK_PLACE = "work_place";
		public static final String SORT_KEY = "sort_key";
		public static final String EMP_NAME_FIRST_LETTER = "emp_name_first_letter";
		public static final String EMP_NAME_PIN_YIN = "emp_name_pin_yin";
		public static final String OPERATE_DATE="operate_date";
	}

	/**
	 * Rows of green_office_dept_manager are unique per (manager_emp_id, dept_id) pair, so one
	 * employee may manage several departments and a department may have several managers.
	 */
	public class DeptManagerColumns implements android.provider.BaseColumns {
		public static final String MANAGER_EMP_ID = "manager_emp_id";
		public static final String DEPT_ID = "dept_id";
		public static final String REGION_MANAGER = "region_manager";
		public static final String REMARK = "remark";
		public static final String OPERATE_DATE = "operate_date";
	}

	/**
	 * In frequent_employee only frequent_emp_id is unique, not the pair with current_emp_id.
	 * Inserting an id that already exists replaces its row even if current_emp_id differs, so each
	 * frequent id is held under a single current id.
	 */
	public class FrequentEmpColumns implements android.provider.BaseColumns {
		public static final String CURRENT_EMP_ID = "current_emp_id";
		public static final String FREQUENT_EMP_ID = "frequent_emp_id";
	}
	
	/**
	 * In recent_employee the (current, recent) account pair is unique. Re-inserting the same pair
	 * replaces the row, which lets a caller refresh update_time without first deleting.
	 */
	public class RecentEmpColumns implements android.provider.BaseColumns {
		public static final String CURRENT_EMP_ACCOUNT = "current_emp_account";
		/**
		 * The stored column name is "frequent_emp_account", so SQL must use this constant and not
		 * a literal "recent_emp_account".
		 */
		public static final String RECENT_EMP_ACCOUNT = "frequent_emp_account";
		public static final String UPDATE_TIME = "update_time";
	}

	/**
	 * group_chat rows are unique per (group_chat_id, user_id), so the same group is stored once
	 * for each local user id, and a repeat for that user replaces the row.
	 */
	public class GroupChatColumns implements android.provider.BaseColumns {
		public static final String GROUP_CHAT_ID = "group_chat_id";
		public static final String NAME = "name";
		public static final String USER_ID = "user_id";
		public static final String ADMIN_ID = "admin_id";
		public static final String MEMBERS_ID = "members_id";
		/**
		 * The column is created under exactly this string, so code must reach it through the
		 * constant; spelling the name by hand differently would name a missing column.
		 */
		public static final String IS_SAVE_CONTACT = "is_sava_contact";
		public static final String NAME_FIRST_LETTER = "name_first_letter";
		public static final String NAME_PIN_YIN = "name_pin_yin";
		public static final String SORT_KEY = "sort_key";
		public static final String STATUS = "status";
		public static final String DATA1 = "data1";
	}

	/**
	 * my_workspaces holds one row per item_id; saving an item that already exists replaces its
	 * value and availability.
	 */
	public class MyWorkspacesColumns implements android.provider.BaseColumns {
		public static final String ITEMID = "item_id";
		public static final String ITEMVALUE = "item_value";
		public static final String AVAILABLE = "available";
	}

	/**
	 * push_message has no unique column besides _id, so each insert adds a row even when mid
	 * repeats. Every column, is_reader included, is declared TEXT, so flags are compared as
	 * strings.
	 */
	public class PushMessageColumns implements android.provider.BaseColumns {
		public static final String EMP_ACCOUNT = "emp_account";
		public static final String MID = "mid";
		public static final String TYPE = "type";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String TIMESTAMP = "timestamp";
		public static final String EXTRAS = "extras";
		public static final String IS_READER = "is_reader";
	}

	/**
	 * no_disturbing is unique on the (user_id, chat_jid) pair, giving at most one row per chat for
	 * each user; a repeat insert replaces the date.
	 */
	public class NoDisturbingColumns implements android.provider.BaseColumns {
		public static final String USER_ID = "user_id";
		public static final String CHAT_JID = "chat_jid";
		public static final String DATE = "date";
	}

	/**
	 * files_path keeps one row per message_id; a second insert for the same message replaces its
	 * path, name, date and type.
	 */
	public class FilesPathColumns implements android.provider.BaseColumns {
		public static final String MESSAGEID = "message_id";
		public static final String USERID = "user_id";
		public static final String FILENAME = "file_name";
		public static final String FILEPATH = "file_path";
		public static final String DATE = "date";
		public static final String FILETYPE = "file_type";
	}
/**接收的文件*/
	public class RecFileColumns implements android.provider.BaseColumns {
		public static final String CHAT_JID = "chat_jid";
		public static final String MSG_ID = "msg_id";
		public static final String OWNNER = "ownner";
		public static final String FILE_NAME = "file_name";
		public static final String FILE_URI = "file_uri";
		public static final String FILE_DATE="file_date";
		
	}

	/**
	 * Aliases produced by CREATE_VIEW_EMPLOYEE. Columns from green_office_emp start with emp_ and
	 * those from green_office_emp_detail start with empd_. EMP_DEPT_ID and EMP_DEPT_STATUS also
	 * start with emp_ but come from green_office_emp_dept. EMP_TYPE and EMP_NAME_PIN_YIN keep the
	 * base column names as their aliases.
	 */
	public class EmployeeViewColumns implements android.provider.BaseColumns {
		public static final String EMP_EMP_ID = "emp_emp_id";
		public static final String EMP_EMP_NO = "emp_emp_no";
		public static final String EMP_ENT_ID = "emp_ent_id";
		public static final String EMP_EMP_NAME = "emp_emp_name";
		public static final String EMP_EMP_ACCOUNT = "emp_emp_account";
		public static final String EMP_EMP_YEARS = "emp_emp_years";
		public static final String EMP_TYPE = "emp_type";
		public static final String EMP_STAR = "emp_star";
		public static final String EMP_CATEGORY = "emp_category";
		public static final String EMP_DIMISSION_DATE = "emp_dimission_date";
		public static final String EMP_ENTRANT_DATE = "emp_entrant_date";
		public static final String EMP_POST = "emp_post";
		public static final String EMP_JOB_TYPE_NAME = "emp_job_type_name";
		public static final String EMP_JOB_DESC = "emp_job_desc";
		public static final String EMP_LEADER = "emp_leader";
		public static final String EMP_MAIL_ACCOUNT = "emp_mail_account";
		public static final String EMP_MANAGE_LEVEL = "emp_manage_level";
		public static final String EMP_PER_ID = "emp_per_id";
		public static final String EMP_SKILL_LEVEL = "emp_skill_level";
		public static final String EMP_STATUS = "emp_status";
		public static final String EMP_WORK_PLACE = "emp_work_place";
		public static final String EMP_NAME_PIN_YIN = "emp_name_pin_yin";
		public static final String EMP_OPERATE_DATE="emp_operate_date";
		public static final String EMP_DEPT_ID="emp_dept_id";
		/**
		 * Must stay "emp_dept_statue" because that is the alias written in CREATE_VIEW_EMPLOYEE;
		 * the two strings have to match for a cursor lookup by name to succeed.
		 */
		public static final String EMP_DEPT_STATUS="emp_dept_statue";
		public static final String EMPD_PER_ID="empd_per_id";
		public static final String EMPD_PER_NAME="empd_per_name";
		public static final String EMPD_PER_AGE="empd_per_age";
		public static final String EMPD_SEX="empd_sex";
		public static final String EMPD_PHONE="empd_phone";
		public static final String EMPD_ADDRESS="empd_address";
		public static final String EMPD_EDUCATION="empd_education";
		public static final String EMPD_NATION="empd_nation";
		public static final String EMPD_AVATAR="empd_avatar";
		public static final String EMPD_AVATAR_MD5="empd_avatar_md5";
		public static final String EMPD_MARRIAGE="empd_marriage";
		public static final String EMPD_PRIVATE_MAIL="empd_private_mail";
		public static final String EMPD_NET_CONTACT="empd_net_contact";
		public static final String EMPD_REMARK="empd_remark";
		public static final String EMPD_OPERATE_DATE="empd_operate_date";
	}

	/**
	 * The friend_ents table has a single data column, ent_id, which is unique with
	 * replace-on-conflict.
	 */
	public class FriendEntsColumns implements android.provider.BaseColumns {
		public static final String SENT_ID = "ent_id";
	}

	/**
	 * Column names for the friends table from CREATE_TABLE_FRIS, keyed uniquely by user_id; every
	 * column is TEXT, including status, birthday and the is_friend flag.
	 */
	public class FrisColumns implements android.provider.BaseColumns {
		public static final String SUSER_ID = "user_id";
		public static final String SNICK_NAME = "nick_name";
		public static final String SNAME = "name";
		public static final String SMOBILE = "mobile";
		public static final String SPRIVAT_EMAIL = "privat_email";
		public static final String SAVATAR = "avatar";
		public static final String SAVATAR_MD5 = "avatar_md5";
		public static final String SREMARK = "remark";
		public static final String CSIGN = "sign";
		public static final String SSTATUS = "status";
		public static final String SSEX = "sex";
		public static final String SBIRTHDAY = "birthday";
		public static final String SCONSTELLATION = "constellation";
		public static final String SZODIAC = "zodiac";
		public static final String SNATIVE_PLACE = "native";
		public static final String SNOW_ADDRESS = "address";
		public static final String SCOMPANY = "company";
		public static final String SLAST_COMPANY = "last_com";
		public static final String CIS_FRIEND = "is_friend";
		public static final String ENT_INFO = "ent_info";
		public static final String SPRIVACY_TYPE = "privacy_type";
		public static final String CFIRST_LETTERS = "first_letters";
		public static final String CALL_LETTERS = "all_letters";
		public static final String COPERA_TIME = "opera_time";
	}

	/**
	 * Column names for the depts table. Only the (dept_id, ent_id) pair is unique, so the same
	 * dept_id may appear once per enterprise.
	 */
	public class DeptsColumns implements android.provider.BaseColumns {
		public static final String SDEPT_ID = "dept_id";
		public static final String SDEPT_NAME = "dept_name";
		public static final String SDEPT_CODE = "dept_code";
		public static final String SSTRUCT = "struct";
		public static final String SPARENT_ID = "parent_id";
		public static final String SLABEL_INDEX = "label_index";
		public static final String SSTATUS = "status";
		public static final String SEMP_ID = "emp_id";
		public static final String SLEADER_ID = "leader_id";
		public static final String SENT_ID = "ent_id";
		public static final String NORDER = "n_order";
		public static final String DEPT_EXTENDS = "dept_extends";
		public static final String CFIRST_LETTERS = "first_letters";
		public static final String CALL_LETTERS = "all_letters";
		public static final String COPERA_TIME = "opera_time";
	}

	/**
	 * Column names for the ents table, which holds one row per ent_id.
	 */
	public class EntsColumns implements android.provider.BaseColumns {
		public static final String SUSER_ID = "user_id";
		public static final String SENT_ID = "ent_id";
		public static final String SENT_NAME = "ent_name";
		public static final String SADDRESS = "address";
		public static final String SENT_STATUS = "ent_status";
		public static final String SJOIN_TIME = "join_time";
		public static final String SEXIT_TIME = "exit_time";
		public static final String SSTATUS = "status";
		public static final String PUBLIC_CODES = "public_codes";
		public static final String DEPT_TEMPLATES = "dept_templates";
		public static final String EMP_TEMPLATES = "emp_templates";
		public static final String CUSTOM_TYPE = "custom_type";
		public static final String SBUSINESS = "business";
		public static final String SCONNECT_PERSON = "connect_person";
		public static final String SCONNECT_PHONE = "connect_phone";
		public static final String SCREATER = "creater";
		public static final String SENT_CODE = "ent_code";
		public static final String SENT_NUMBER = "ent_number";
		public static final String ISPRIVATE = "isprivate";
		public static final String CFIRST_LETTERS = "first_letters";
		public static final String CALL_LETTERS = "all_letters";
		public static final String COPERA_TIME = "opera_time";
	}

	/**
	 * Columns used by creteTableFriendEmps for a per-user table named through getEmpsDbName,
	 * unique on user_id.
	 */
	public class FriendEntEmpsColumns implements android.provider.BaseColumns {
		public static final String EMP_NAME = "emp_name";
		public static final String ENT_ID = "ent_id";
		public static final String STATUS = "status";
		public static final String USER_ID = "user_id";
		public static final String CFIRST_LETTERS = "first_letters";
		public static final String CALL_LETTERS = "all_letters";
	}

	/**
	 * Columns used by createTableEmps. That method also targets getEmpsDbName(userId), the same
	 * name as creteTableFriendEmps. Because both statements use IF NOT EXISTS, the first one run
	 * for a given id fixes the table's columns, and the other one changes nothing.
	 */
	public class EmpsColumns implements android.provider.BaseColumns {
		public static final String SEMP_ID = "emp_id";
		public static final String SEMP_NAME = "emp_name";
		public static final String SEMP_NO = "emp_no";
		public static final String SSEX = "sex";
		public static final String SEMP_POST = "emp_post";
		public static final String SPHONE = "phone";
		public static final String SPHONE_EXT = "phone_ext";
		public static final String SBIRTHDAY = "birthday";
		public static final String SSTATUS = "status";
		public static final String SADDRESS = "address";
		public static final String SUSERID = "user_id";
		public static final String SAVATAR = "avatar";
		public static final String SAVATARMD5 = "avatar_md5";
		public static final String EMP_EXTENDS = "emp_extends";
		public static final String SDEPT_ID = "dept_id";
		public static final String NORDER = "n_order";
		public static final String SEMP_MAIL="emp_mail";
		public static final String MAIN_DEPT_ID="main_dept_id";
		public static final String SENT_ID="ent_id";
		public static final String SSHOW_NAME="show_name";
		public static final String SLEADER="leader";
		public static final String CFIRST_LETTERS = "first_letters";
		public static final String CALL_LETTERS = "all_letters";
		public static final String COPERA_TIME = "opera_time";
	}
	
	/**
	 * friend_operate is unique on user_id, so only the most recent operation record per user is
	 * kept and a new one replaces the old.
	 */
	public class FriOperateColumns implements android.provider.BaseColumns {
		public static final String USER_ID = "user_id";
		public static final String MESSAGE_ID = "message_id";
		public static final String USER_NAME = "user_name";
		public static final String OPERATE = "operate";
		public static final String VERIFY_MESSAGE = "verify_message";
		public static final String TIME_STAMP = "time_stamp";
		public static final String SAVATAR = "avatar";
		public static final String SAVATAR_MD5 = "avatar_md5";
		public static final String MOBILE = "mobile";
		public static final String IS_READ = "is_read";
	}
	
	/**
	 * Columns for server_number, one row per user_id; reserve_1 to reserve_3 are plain TEXT
	 * columns.
	 */
	public class ServerNumColumns implements android.provider.BaseColumns {
		public static final String USER_ID = "user_id";
		public static final String SHOW_NAME = "show_name";
		public static final String ACCOUNT = "account";
		public static final String AVATAR = "avatar";
		public static final String AVATAR_MD5 = "avatar_md5";
		public static final String MAIL = "mail";
		public static final String STATUS = "status";
		public static final String ENT_ID = "ent_id";
		public static final String ENT_NAME = "ent_name";
		public static final String RESERVE_1 = "reserve_1";
		public static final String RESERVE_2 = "reserve_2";
		public static final String RESERVE_3 = "reserve_3";
		public static final String SIGNATURE = "signature";
	}
	
	/**
	 * In ent_manager only emp_id is unique, so an employee has a single row across all
	 * enterprises; inserting the same emp_id with another ent_id replaces the earlier row.
	 */
	public class EntManagerColumns implements android.provider.BaseColumns {
		public static final String SENT_ID = "ent_id";
		public static final String SEMP_ID = "emp_id";
		public static final String SSTATUS = "status";
	}
	
	/**
	 * ent_theme keeps one row per ent_id holding the start page and theme colour values as TEXT.
	 */
	public class EntThemeColumns implements android.provider.BaseColumns {
	    public static final String APP_START_PAGE = "app_start_page";
	    public static final String ENT_ID = "ent_id";
	    public static final String ENT_NAME = "ent_name";
	    public static final String THEME_COLOR = "theme_color";
	}
	
	/**
	 * Although this holder inherits _ID, the snap_chat table is created without an _id column and
	 * is keyed by a unique msg_id. Queries that select _id would need an alias such as rowid.
	 */
	public class SnapChatColumns implements android.provider.BaseColumns {
	    public static final String CHAT_ID = "chat_id";
	    public static final String MESSAGE_ID = "msg_id";
	    public static final String TYPE = "type";
	    public static final String IS_READ = "is_read";
	    public static final String TIME_READ = "time_read";
	}
	
	/**
	 * Column names for the conversation summary tables from CREATE_TABLE_STATISTICAL and
	 * createStatisMaster. Those tables have no _id column; chat_id is unique there, so each chat
	 * has one summary row.
	 */
	public class StatisChatColumns implements android.provider.BaseColumns {
	    public static final String CHAT_ID = "chat_id";
	    public static final String CHAT_MESSAGE_ID = "chat_message_id";
	    public static final String CHAT_NAME = "chat_name";
	    public static final String CHAT_HEADER_URL = "chat_url";
	    public static final String CHAT_UNREAD_MESSAGES = "chat_unread_message";
	    public static final String CHAT_TOP = "chat_top";
	    public static final String CHAT_DRAFT = "chat_draft";
	    public static final String CHAT_LASTEST_MESSAGE = "chat_lastest_message";
	    public static final String CHAT_LASTEST_MESSAGE_TYPE = "chat_lastest_message_type";
	    public static final String CHAT_LASTEST_TIME = "chat_lastest_time";
	    public static final String CHAT_SIGN = "chat_sign";
	    public static final String CHAT_NO_DISTURBING = "chat_no_disturbing";
	    public static final String CHAT_TYPE = "chat_type";
	    public static final String CHAT_REMARK = "chat_remark";
	    
	    // states of the latest message
        public class StatisType {
            /**
             * chat_lastest_message_type defaults to 0 in the DDL, the same value as
             * CHAT_MESSAGE_TYPE_COMPLETE, so a summary row inserted without that column reads as
             * 0.
             */
            public static  final int CHAT_MESSAGE_TYPE_COMPLETE    = 0;
            public static  final int CHAT_MESSAGE_TYPE_SENDING     = 1;
            public static  final int CHAT_MESSAGE_TYPE_FAIL        = 2;
            public static  final int CHAT_MESSAGE_TYPE_CANCEL      = 3;
        }
	}
	
	/**
	 * Unlike the other holders, this one is static and does not extend
	 * android.provider.BaseColumns. The chat tables from createTableChat use ID ("id") as their
	 * key, not "_id".
	 */
	static public class ChatDetailColumns {
		public static final String CHAT_JID = "chatjid";
		public static final String SEND_JID = "sendjid";
		public static final String CONTENT = "content";
		public static final String TYPE = "type";
		public static final String DATE = "date";
		public static final String IS_READ = "isread";
		public static final String IS_FAILD = "isfaild";
		public static final String SEC_SIZE = "secsize";
		public static final String THUMB = "thumb";
		public static final String MESSAGE_ID = "messageid";
		public static final String URL = "url";
		public static final String MESSAGE_TYPE = "messagetype";
		public static final String ID = "id";								// auto_id
	}
	
	/**
	 * Extra column added to every chat table after the ChatDetailColumns columns. It is the last
	 * entry of ALL_DETAIL_COLUMNS and the last key of the chat index.
	 */
	public final static String MASTER = "master";
	/**
	 * 会话列表汇总表
	 */
	public final static String TABLE_STATISTICAL_CHAT = "statistical_chat";
	/**
	 * The same statement createStatisMaster builds, with the name fixed to statistical_chat. The
	 * chat_message_id column's declared type is the word CHAT_MESSAGE_ID. Under SQLite's affinity
	 * rules, a type name containing none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets
	 * NUMERIC affinity. chat_type defaults to 1, while the other integer columns default to 0.
	 */
	public final static String CREATE_TABLE_STATISTICAL = "CREATE TABLE IF NOT EXISTS " + TABLE_STATISTICAL_CHAT
			+ "(" + StatisChatColumns.CHAT_ID + " VARCHAR UNIQUE ON CONFLICT REPLACE,"
			+ StatisChatColumns.CHAT_MESSAGE_ID + " CHAT_MESSAGE_ID ,"
			+ StatisChatColumns.CHAT_NAME + " VARCHAR,"
			+ StatisChatColumns.CHAT_HEADER_URL + " VARCHAR,"
			+ StatisChatColumns.CHAT_UNREAD_MESSAGES + " INTEGER DEFAULT 0,"
			+ StatisChatColumns.CHAT_TOP + " INTEGER DEFAULT 0,"
			+ StatisChatColumns.CHAT_DRAFT + " TEXT,"
			+ StatisChatColumns.CHAT_LASTEST_MESSAGE + " TEXT,"
			+ StatisChatColumns.CHAT_LASTEST_MESSAGE_TYPE + " INTEGER " + " DEFAULT 0,"
			+ StatisChatColumns.CHAT_LASTEST_TIME + " VARCHAR,"
			+ StatisChatColumns.CHAT_SIGN + " INTEGER DEFAULT 0,"
			+ StatisChatColumns.CHAT_NO_DISTURBING + " INTEGER DEFAULT 0,"
			+ StatisChatColumns.CHAT_TYPE + " INTEGER " + " DEFAULT 1,"
			+ StatisChatColumns.CHAT_REMARK + " VARCHAR"
			+ ");";
	/* 我的工作台选中项目 */
	public final static String TABLE_NAME_MY_WORKSPACES = "my_workspaces";
	/**
	 * my_workspaces keeps one row per item_id through its replace-on-conflict unique column.
	 */
	public final static String CREATE_TABLE_MY_WORKSPACES = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME_MY_WORKSPACES
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MyWorkspacesColumns.ITEMID + " TEXT UNIQUE ON CONFLICT REPLACE, "
			+ MyWorkspacesColumns.ITEMVALUE + " TEXT, "
			+ MyWorkspacesColumns.AVAILABLE + " TEXT);";
	public final static String TABLE_NAME_NO_DISTURBING = "no_disturbing";
	/**
	 * The table-level UNIQUE(user_id, chat_jid) ON CONFLICT REPLACE constraint makes a second
	 * insert for the same user and chat replace the first.
	 */
	public final static String CREATE_TABLE_NO_DISTURBING = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME_NO_DISTURBING
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ NoDisturbingColumns.USER_ID + " TEXT, "
			+ NoDisturbingColumns.CHAT_JID + " TEXT, "
			+ NoDisturbingColumns.DATE + " TEXT, "
			+ "UNIQUE(" + NoDisturbingColumns.USER_ID + "," + NoDisturbingColumns.CHAT_JID + ") ON CONFLICT REPLACE);";
	public final static String TABLE_NAME_PUSH_MESSAGE = "push_message";
	/**
	 * No unique constraint apart from _id, so stored push messages are never merged; removing
	 * duplicates is left to the caller.
	 */
	public final static String CREATE_TABLE_PUSH_MESSAGE = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME_PUSH_MESSAGE
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ PushMessageColumns.EMP_ACCOUNT + " TEXT, "
			+ PushMessageColumns.MID + " TEXT, "
			+ PushMessageColumns.TYPE + " TEXT, "
			+ PushMessageColumns.TITLE + " TEXT, "
			+ PushMessageColumns.CONTENT + " TEXT, "
			+ PushMessageColumns.TIMESTAMP + " TEXT, "
			+ PushMessageColumns.EXTRAS + " TEXT, "
			+ PushMessageColumns.IS_READER + " TEXT);";
	public final static String TABLE_NAME_GROUP_CHAT = "group_chat";
	/**
	 * The table-level unique pair lets one group appear for several user ids, while a repeated
	 * (group_chat_id, user_id) insert replaces the earlier row.
	 */
	public final static String CREATE_TABLE_GROUP_CHAT = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME_GROUP_CHAT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ GroupChatColumns.GROUP_CHAT_ID + " TEXT, "
			+ GroupChatColumns.NAME + " TEXT, "
			+ GroupChatColumns.USER_ID + " TEXT,"
			+ GroupChatColumns.ADMIN_ID + " TEXT, "
			+ GroupChatColumns.MEMBERS_ID + " TEXT, "
			+ GroupChatColumns.IS_SAVE_CONTACT + " TEXT, "
			+ GroupChatColumns.NAME_FIRST_LETTER + " TEXT, "
			+ GroupChatColumns.NAME_PIN_YIN + " TEXT, "
			+ GroupChatColumns.SORT_KEY + " TEXT,"
			+ GroupChatColumns.STATUS + " TEXT,"
			+ GroupChatColumns.DATA1 + " TEXT, "
			+ "UNIQUE(" + GroupChatColumns.GROUP_CHAT_ID + "," + GroupChatColumns.USER_ID + ") ON CONFLICT REPLACE);";
	public final static String TRIGGER_GROUP_CHAT_DELETED = "group_chat_deleted";
	public final static String TABLE_NAME_CHAT_CANCEL = "chat_cancel";
	public final static String TABLE_NAME_FREQUENT_EMP = "frequent_employee";
	/**
	 * Only frequent_emp_id carries the unique clause, so uniqueness ignores current_emp_id.
	 */
	public final static String CREATE_TABLE_FREQUENT_EMP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FREQUENT_EMP
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ FrequentEmpColumns.CURRENT_EMP_ID + " TEXT, "
			+ FrequentEmpColumns.FREQUENT_EMP_ID + " TEXT UNIQUE ON CONFLICT REPLACE);";
	// 最近常用联系人
	public final static String TABLE_NAME_RECENT_EMP = "recent_employee";
	/**
	 * The table-level unique pair means one row per (current, recent) account combination.
	 */
	public final static String CREATE_TABLE_RECENT_EMP = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME_RECENT_EMP
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ RecentEmpColumns.CURRENT_EMP_ACCOUNT + " TEXT, "
			+ RecentEmpColumns.RECENT_EMP_ACCOUNT + " TEXT, "
			+ RecentEmpColumns.UPDATE_TIME + " TEXT, "
			+ "UNIQUE(" + RecentEmpColumns.CURRENT_EMP_ACCOUNT + "," + RecentEmpColumns.RECENT_EMP_ACCOUNT + ") ON CONFLICT REPLACE);";
	public final static String TABLE_NAME_FILES_PATH = "files_path";
	/**
	 * The unique message_id means each message maps to a single stored file path.
	 */
	public final static String CREATE_TABLE_FILES_PATH = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FILES_PATH
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ FilesPathColumns.MESSAGEID + " TEXT UNIQUE ON CONFLICT REPLACE, "
			+ FilesPathColumns.USERID + " TEXT, "
			+ FilesPathColumns.FILENAME + " TEXT, "
			+ FilesPathColumns.FILEPATH + " TEXT, "
			+ FilesPathColumns.DATE + " TEXT, "
			+ FilesPathColumns.FILETYPE + " TEXT);";
	public final static String TABLE_NAME_REC_FILES="received_files";
	/**
	 * msg_id is the unique column, so storing a file for a message already present replaces that
	 * row.
	 */
	public final static String CREATE_TABLE_REC_FILES = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_REC_FILES
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ RecFileColumns.CHAT_JID + " TEXT,"
			+ RecFileColumns.MSG_ID + " TEXT UNIQUE ON CONFLICT REPLACE,"
			+ RecFileColumns.OWNNER + " TEXT,"
			+ RecFileColumns.FILE_NAME + " TEXT,"
			+ RecFileColumns.FILE_URI + " TEXT, "
			+ RecFileColumns.FILE_DATE + " TEXT);";
	public final static String TABLE_COMPANY_INVITE = "company_invite";
	/**
	 * The id column is a TEXT PRIMARY KEY with no ON CONFLICT clause, so a plain insert with an
	 * existing id fails with a constraint error unless the caller chooses a replace or ignore
	 * conflict strategy.
	 */
	public final static String CREATE_TABLE_COMPANY_INVITE = "CREATE TABLE IF NOT EXISTS " + TABLE_COMPANY_INVITE
			+ "(enter_id TEXT,enter_name TEXT,enter_logo TEXT,has_join INTEGER,invite_time INTEGER,user_id TEXT,id TEXT PRIMARY KEY)";

	/** 聊天消息表名前缀 */
	public final static String TABLE_NAME_CHAT_IM = "chat2_";
	/**
	 * 通讯录
	 */
	public final static String TABLE_NAME_DEPARTMENT = "green_office_dept";
	public final static String TABLE_NAME_ENTERPRISE = "green_office_ent";
	public final static String TABLE_NAME_EMP_DEPT = "green_office_emp_dept";
	public final static String TABLE_NAME_EMPLOYEE = "green_office_emp";
	public final static String TABLE_NAME_EMPLOYEE_DETAIL = "green_office_emp_detail";
	public final static String TABLE_NAME_DEPT_MANAGER = "green_office_dept_manager";

	/**
	 * Builds green_office_dept with dept_id unique and replace-on-conflict; every other column is
	 * TEXT, including emp_number and label_index.
	 */
	public final static String CREATE_TABLE_DEPT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DEPARTMENT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DepartmentColumns.DEPT_ID + " TEXT UNIQUE ON CONFLICT REPLACE, "
			+ DepartmentColumns.DEPT_CODE + " TEXT, "
			+ DepartmentColumns.DEPT_NAME + " TEXT, "
			+ DepartmentColumns.DEPT_DESC + " TEXT, "
			+ DepartmentColumns.LABEL_INDEX + " TEXT, "
			+ DepartmentColumns.PARENT_ID + " TEXT, "
			+ DepartmentColumns.STATUS + " TEXT, "
			+ DepartmentColumns.EMP_NUM + " TEXT, "
			+ DepartmentColumns.ENT_ID + " TEXT, "
			+ DepartmentColumns.OPERATE_DATE + " TEXT, "
			+ DepartmentColumns.DEPT_NAME_FIRST_LETTER + " TEXT, "
			+ DepartmentColumns.DEPT_NAME_PIN_YIN + " TEXT, "
			+ DepartmentColumns.SORT_KEY + " TEXT);";

	/**
	 * Builds green_office_ent; a repeated ent_id replaces the whole row, so fields missing from
	 * the new insert end up NULL.
	 */
	public final static String CREATE_TABLE_ENTERPRISE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ENTERPRISE
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ EnterpriseColumns.ENT_ID + " TEXT UNIQUE ON CONFLICT REPLACE,"
			+ EnterpriseColumns.ENT_NAME + " TEXT, "
			+ EnterpriseColumns.ENT_NO + " TEXT, "
			+ EnterpriseColumns.ENT_ADDRESS + " TEXT, "
			+ EnterpriseColumns.ENT_MAIL + " TEXT, "
			+ EnterpriseColumns.ENT_TEL + " TEXT, "
			+ EnterpriseColumns.STATUS + " TEXT, "
			+ EnterpriseColumns.DEPT_NUMBER + " TEXT, "
			+ EnterpriseColumns.ENT_URL + " TEXT, "
			+ EnterpriseColumns.ENT_DESC + " TEXT, "
			+ EnterpriseColumns.OPERATE_DATE + " TEXT);";

	/**
	 * The table-level unique pair (emp_id, dept_id) lets one employee belong to several
	 * departments; re-inserting the same pair replaces that link row.
	 */
	public final static String CREATE_TABLE_EMP_DEPT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_EMP_DEPT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ EmpDeptColumns.EMP_ID + " TEXT, "
			+ EmpDeptColumns.DEPT_ID + " TEXT, "
			+ EmpDeptColumns.ENT_ID + " TEXT, "
			+ EmpDeptColumns.DEPT_STATUS + " TEXT, "
			+ EmpDeptColumns.DEPT_STRUCT + " TEXT, "
			+ EmpDeptColumns.REMARK + " TEXT, "
			+ EmpDeptColumns.OPERATE_DATE + " TEXT, "
			+ "UNIQUE(" + EmpDeptColumns.EMP_ID + "," + EmpDeptColumns.DEPT_ID + ") ON CONFLICT REPLACE);";

	/**
	 * Builds green_office_emp with emp_id unique. per_id is the column the employee view joins to
	 * green_office_emp_detail.
	 */
	public final static String CREATE_TABLE_EMPLOYEE = "CREATE TABLE IF NOT EXISTS  " + TABLE_NAME_EMPLOYEE
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ EmployeeColumns.ENT_ID + " TEXT, "
			+ EmployeeColumns.EMP_ID + " TEXT UNIQUE ON CONFLICT REPLACE, "
			+ EmployeeColumns.EMP_NO + " TEXT, "
			+ EmployeeColumns.EMP_NAME + " TEXT, "
			+ EmployeeColumns.EMP_ACCOUNT + " TEXT, "
			+ EmployeeColumns.EMP_YEARS + " TEXT, "
			+ EmployeeColumns.EMP_TYPE + " TEXT, "
			+ EmployeeColumns.STAR + " TEXT, "
			+ EmployeeColumns.CATEGORY + " TEXT, "
			+ EmployeeColumns.DIMISSION_DATE + " TEXT, "
			+ EmployeeColumns.ENTRANT_DATE + " TEXT, "
			+ EmployeeColumns.POST + " TEXT, "
			+ EmployeeColumns.JOB_TYPE_NAME + " TEXT, "
			+ EmployeeColumns.JOB_DESC + " TEXT, "
			+ EmployeeColumns.LEADER + " TEXT, "
			+ EmployeeColumns.MAIL_ACCOUNT + " TEXT, "
			+ EmployeeColumns.MANAGE_LEVEL + " TEXT, "
			+ EmployeeColumns.PER_ID + " TEXT, "
			+ EmployeeColumns.SKILL_LEVEL + " TEXT, "
			+ EmployeeColumns.STATUS + " TEXT, "
			+ EmployeeColumns.WORK_PLACE + " TEXT, "
			+ EmployeeColumns.SORT_KEY + " TEXT, "
			+ EmployeeColumns.EMP_NAME_FIRST_LETTER + " TEXT, "
			+ EmployeeColumns.EMP_NAME_PIN_YIN + " TEXT, "
			+ EmployeeColumns.OPERATE_DATE + " TEXT);";

	/**
	 * Builds green_office_emp_detail, one row per per_id; the view finds an employee's details
	 * through this column.
	 */
	public final static String CREATE_TABLE_EMPLOYEE_DETAIL = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME_EMPLOYEE_DETAIL
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ EmployeeDetailColumns.PER_ID + " TEXT UNIQUE ON CONFLICT REPLACE, "
			+ EmployeeDetailColumns.PER_NAME + " TEXT, "
			+ EmployeeDetailColumns.PER_AGE + " TEXT, "
			+ EmployeeDetailColumns.SEX + " TEXT, "
			+ EmployeeDetailColumns.PHONE + " TEXT, "
			+ EmployeeDetailColumns.ADDRESS + " TEXT, "
			+ EmployeeDetailColumns.EDUCATION + " TEXT, "
			+ EmployeeDetailColumns.NATION + " TEXT, "
			+ EmployeeDetailColumns.AVATAR + " TEXT, "
			+ EmployeeDetailColumns.AVATAR_MD5 + " TEXT, "
			+ EmployeeDetailColumns.MARRIAGE + " TEXT, "
			+ EmployeeDetailColumns.PRIVATE_MAIL + " TEXT, "
			+ EmployeeDetailColumns.NET_CONTACT + " TEXT, "
			+ EmployeeDetailColumns.REMARK + " TEXT, "
			+ EmployeeDetailColumns.OPERATE_DATE + " TEXT);";

	/**
	 * Builds green_office_dept_manager with the (manager_emp_id, dept_id) pair unique and
	 * replace-on-conflict.
	 */
	public final static String CREATE_TABLE_DEPT_MANAGER = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME_DEPT_MANAGER
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DeptManagerColumns.MANAGER_EMP_ID + " TEXT, "
			+ DeptManagerColumns.DEPT_ID + " TEXT, "
			+ DeptManagerColumns.REGION_MANAGER + " TEXT, "
			+ DeptManagerColumns.REMARK + " TEXT, "
			+ DeptManagerColumns.OPERATE_DATE + " TEXT, "
			+ "UNIQUE(" + DeptManagerColumns.MANAGER_EMP_ID + "," + DeptManagerColumns.DEPT_ID + ") ON CONFLICT REPLACE);";

	/**
	 * 员工视图：green_office_emp 与 green_office_emp_detail 都有 per_id，
	 * 因此列别名以 emp_ / empd_ 前缀区分列所属的表
	 */
	public final static String VIEW_NAME_EMPLOYEE="view_employee_2";

	/**
	 * The view names tables and columns as literals, not through the constants above, so renaming
	 * a constant does not change it. Both joins are inner, so an employee shows up only with at
	 * least one emp_dept row and a detail row whose per_id matches. An employee in two departments
	 * gives two rows that differ in emp_dept_id. DISTINCT drops only rows that are identical in
	 * every column. IF NOT EXISTS keeps an existing view as it is even if this text changes.
	 */
	public final static String CREATE_VIEW_EMPLOYEE = "CREATE VIEW IF NOT EXISTS " + VIEW_NAME_EMPLOYEE + " as select distinct "
			+ "green_office_emp.emp_id emp_emp_id,"
			+ "green_office_emp.emp_no emp_emp_no,"
			+ "green_office_emp.ent_id emp_ent_id,"
			+ "green_office_emp.emp_name emp_emp_name,"
			+ "green_office_emp.emp_account emp_emp_account,"
			+ "green_office_emp.emp_years emp_emp_years,"
			+ "green_office_emp.emp_type emp_type,"
			+ "green_office_emp.star emp_star,"
			+ "green_office_emp.category emp_category,"
			+ "green_office_emp.dimission_date emp_dimission_date,"
			+ "green_office_emp.entrant_date emp_entrant_date,"
			+ "green_office_emp.post emp_post,"
			+ "green_office_emp.job_type_name emp_job_type_name,"
			+ "green_office_emp.job_desc emp_job_desc,"
			+ "green_office_emp.leader emp_leader,"
			+ "green_office_emp.mail_account emp_mail_account,"
			+ "green_office_emp.manage_level emp_manage_level,"
			+ "green_office_emp.per_id emp_per_id,"
			+ "green_office_emp.skill_level emp_skill_level,"
			+ "green_office_emp.status emp_status,"
			+ "green_office_emp.work_place emp_work_place,"
			+ "green_office_emp.emp_name_pin_yin emp_name_pin_yin,"
			+ "green_office_emp.operate_date emp_operate_date,"
			+ "green_office_emp_dept.dept_id emp_dept_id,"
			+ "green_office_emp_dept.dept_status emp_dept_statue,"
			+ "green_office_emp_detail.per_id empd_per_id,"
			+ "green_office_emp_detail.per_name empd_per_name,"
			+ "green_office_emp_detail.per_age empd_per_age,"
			+ "green_office_emp_detail.sex empd_sex,"
			+ "green_office_emp_detail.phone empd_phone,"
			+ "green_office_emp_detail.address empd_address,"
			+ "green_office_emp_detail.education empd_education,"
			+ "green_office_emp_detail.nation empd_nation,"
			+ "green_office_emp_detail.avatar empd_avatar,"
			+ "green_office_emp_detail.avatar_md5 empd_avatar_md5,"
			+ "green_office_emp_detail.marriage empd_marriage,"
			+ "green_office_emp_detail.private_mail empd_private_mail,"
			+ "green_office_emp_detail.net_contact empd_net_contact,"
			+ "green_office_emp_detail.remark empd_remark,"
			+ "green_office_emp_detail.operate_date empd_operate_date"
			+ " from green_office_emp"
			+ " inner join green_office_emp_dept on green_office_emp.emp_id = green_office_emp_dept.emp_id"
			+ " inner join green_office_emp_detail on green_office_emp.per_id = green_office_emp_detail.per_id";
	
	/**
	 * keyword is the primary key with no conflict clause, so saving a keyword that is already
	 * present fails unless the insert uses a replace or ignore strategy.
	 */
	public final static String CREATE_TABLE_FORM_SEARCH_HISTORY = "CREATE TABLE IF NOT EXISTS form_search_history(keyword TEXT PRIMARY KEY)";
	public static final String TABLE_FORM_SEARCH_HISTORY = "form_search_history";

	public final static String TABLE_THIRDPARTYAPP_FREQUENCY = "thirdpartyapp_frequency";
	/**
	 * This table's key column is named "id", not "_id". Nothing here makes app_id unique, so
	 * repeated inserts for one app add separate rows.
	 */
	public final static String CREATE_TABLE_THIRDPARTYAPP_FREQUENCY = "CREATE TABLE IF NOT EXISTS " + TABLE_THIRDPARTYAPP_FREQUENCY
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,sort_id TEXT,enter_id TEXT,app_id TEXT,frequency INTEGER,current_week_frequency INTEGER)";
    
    /**
     * Prefix for the per-user employee tables; it is private, so callers obtain full names through
     * getEmpsDbName.
     */
    private static final String TABLE_NAME_EMPS = "emps_";
    
    /**
     * Appends the id to the prefix: "u1" gives "emps_u1". String.concat throws
     * NullPointerException for a null argument. The result is placed unquoted in DDL, so user_id
     * must be a valid plain SQLite identifier fragment.
     */
    public static String getEmpsDbName(String user_id) {
    	return TABLE_NAME_EMPS.concat(user_id);
    }

	/**
	 * Creates the same friend_ents table as creteTableFriendEnt, with ent_id unique and
	 * replace-on-conflict; either statement can run first, and IF NOT EXISTS makes the other a
	 * no-op.
	 */
	public final static String CRETE_TABLE_FRIEND_ENTS = "CREATE TABLE IF NOT EXISTS friend_ents"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "ent_id TEXT"
			+ " UNIQUE ON CONFLICT REPLACE)";

	public final static String TABLE_NAME_FRIEND_ENTS = "friend_ents";

	/**
	 * Builds the friend_ents DDL from TABLE_NAME_FRIEND_ENTS and FriendEntsColumns, so it follows
	 * those constants if they change; the constant above uses literals.
	 */
	public static String creteTableFriendEnt() {
		return "CREATE" + " TABLE IF NOT EXISTS " + TABLE_NAME_FRIEND_ENTS 
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ FriendEntsColumns.SENT_ID + " TEXT" + " UNIQUE ON CONFLICT REPLACE);";
	}

	public final static String TABLE_NAME_DEPTS = "depts";

	/**
	 * The table-level UNIQUE(dept_id, ent_id) lets the same department id exist in several
	 * enterprises while replacing repeats within one enterprise.
	 */
	public final static String CREATE_TABLE_DEPTS = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DEPTS
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DeptsColumns.SDEPT_ID + " TEXT,"
			+ DeptsColumns.SDEPT_NAME + " TEXT,"
			+ DeptsColumns.SDEPT_CODE + " TEXT,"
			+ DeptsColumns.SSTRUCT + " TEXT,"
			+ DeptsColumns.SPARENT_ID + " TEXT, "
			+ DeptsColumns.SLABEL_INDEX + " TEXT, "
			+ DeptsColumns.SSTATUS + " TEXT, "
			+ DeptsColumns.SEMP_ID + " TEXT, "
			+ DeptsColumns.SLEADER_ID + " TEXT, "
			+ DeptsColumns.SENT_ID + " TEXT, "
			+ DeptsColumns.NORDER + " TEXT, "
			+ DeptsColumns.DEPT_EXTENDS + " TEXT, "
			+ DeptsColumns.CFIRST_LETTERS + " TEXT, "
			+ DeptsColumns.CALL_LETTERS + " TEXT, "
			+ DeptsColumns.COPERA_TIME + " TEXT, "
			+ "UNIQUE(" + DeptsColumns.SDEPT_ID + "," + DeptsColumns.SENT_ID + ") ON CONFLICT REPLACE);";

	public final static String TABLE_NAME_ENTS = "ents";

	/**
	 * ents keeps one row per ent_id; the user_id column plays no part in uniqueness, so the same
	 * enterprise is not stored separately per user.
	 */
	public final static String CREATE_TABLE_ENTS = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ENTS
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ EntsColumns.SENT_ID + " TEXT UNIQUE ON CONFLICT REPLACE,"
			+ EntsColumns.SENT_NAME + " TEXT,"
			+ EntsColumns.SADDRESS + " TEXT,"
			+ EntsColumns.SENT_STATUS + " TEXT,"
			+ EntsColumns.SUSER_ID + " TEXT, "
			+ EntsColumns.SJOIN_TIME + " TEXT, "
			+ EntsColumns.SEXIT_TIME + " TEXT, "
			+ EntsColumns.SSTATUS + " TEXT, "
			+ EntsColumns.PUBLIC_CODES + " TEXT, "
			+ EntsColumns.DEPT_TEMPLATES + " TEXT, "
			+ EntsColumns.EMP_TEMPLATES + " TEXT, "
			+ EntsColumns.CUSTOM_TYPE + " TEXT, "
			+ EntsColumns.SBUSINESS + " TEXT, "
			+ EntsColumns.SCONNECT_PERSON + " TEXT, "
			+ EntsColumns.SCONNECT_PHONE + " TEXT, "
			+ EntsColumns.SCREATER + " TEXT, "
			+ EntsColumns.SENT_CODE + " TEXT, "
			+ EntsColumns.SENT_NUMBER + " TEXT, "
			+ EntsColumns.ISPRIVATE + " TEXT, "
			+ EntsColumns.CFIRST_LETTERS + " TEXT, "
			+ EntsColumns.CALL_LETTERS + " TEXT, "
			+ EntsColumns.COPERA_TIME + " TEXT);";

	public final static String TABLE_ENT_THEME = "ent_theme";

	/**
	 * One theme row per ent_id, replaced whenever that enterprise's theme is stored again.
	 */
	public final static String CREATE_TABLE_ENT_THEME = "CREATE TABLE IF NOT EXISTS " + TABLE_ENT_THEME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ EntThemeColumns.APP_START_PAGE + " TEXT,"
			+ EntThemeColumns.ENT_ID + " TEXT UNIQUE ON CONFLICT REPLACE,"
			+ EntThemeColumns.ENT_NAME + " TEXT,"
			+ EntThemeColumns.THEME_COLOR + " TEXT);";
	
	public final static String TABLE_ENT_MANAGER = "ent_manager";

	/**
	 * The unique column is emp_id alone, so an employee can be recorded as manager of one
	 * enterprise at a time in this table.
	 */
	public final static String CREATE_TABLE_ENT_MANAGER = "CREATE TABLE IF NOT EXISTS " + TABLE_ENT_MANAGER
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ EntManagerColumns.SENT_ID + " TEXT,"
			+ EntManagerColumns.SEMP_ID + " TEXT UNIQUE ON CONFLICT REPLACE,"
			+ EntManagerColumns.SSTATUS + " TEXT);";

	/**
	 * The table name is written as the literal "friends"; it equals TABLE_NAME_FRIS, which is
	 * declared below, so both must change together.
	 */
	public final static String CREATE_TABLE_FRIS = "CREATE TABLE IF NOT EXISTS friends"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ FrisColumns.SUSER_ID
			+ " TEXT"
			+ " UNIQUE ON CONFLICT REPLACE,"
			+ FrisColumns.SNICK_NAME
			+ " TEXT,"
			+ FrisColumns.SNAME
			+ " TEXT,"
			+ FrisColumns.SMOBILE
			+ " TEXT,"
			+ FrisColumns.SPRIVAT_EMAIL
			+ " TEXT, "
			+ FrisColumns.SAVATAR
			+ " TEXT, "
			+ FrisColumns.SAVATAR_MD5
			+ " TEXT, "
			+ FrisColumns.SREMARK
			+ " TEXT, "
			+ FrisColumns.CSIGN
			+ " TEXT, "
			+ FrisColumns.SSTATUS
			+ " TEXT, "
			+ FrisColumns.SSEX
			+ " TEXT, "
			+ FrisColumns.SBIRTHDAY
			+ " TEXT, "
			+ FrisColumns.SCONSTELLATION
			+ " TEXT, "
			+ FrisColumns.SZODIAC
			+ " TEXT, "
			+ FrisColumns.SNATIVE_PLACE
			+ " TEXT, "
			+ FrisColumns.SNOW_ADDRESS
			+ " TEXT, "
			+ FrisColumns.SCOMPANY
			+ " TEXT, "
			+ FrisColumns.SLAST_COMPANY
			+ " TEXT, "
			+ FrisColumns.CIS_FRIEND
			+ " TEXT, "
			+ FrisColumns.ENT_INFO
			+ " TEXT, "
			+ FrisColumns.SPRIVACY_TYPE
			+ " TEXT, "
			+ FrisColumns.CFIRST_LETTERS
			+ " TEXT, "
			+ FrisColumns.CALL_LETTERS
			+ " TEXT, "
			+ FrisColumns.COPERA_TIME
			+ " TEXT);";

	public final static String TABLE_NAME_FRIS = "friends";
	
	public final static String TABLE_NAME_FRIEND_OPERATE = "friend_operate";
	
	/**
	 * One row per user_id: a newer friend request or operation from the same user replaces the
	 * stored one, including its is_read value.
	 */
	public final static String CREATE_TABLE_FRIEND_OPERATE = "CREATE TABLE IF NOT EXISTS friend_operate" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ FriOperateColumns.USER_ID + " TEXT UNIQUE ON CONFLICT REPLACE,"
			+ FriOperateColumns.MESSAGE_ID + " TEXT,"
			+ FriOperateColumns.USER_NAME + " TEXT,"
			+ FriOperateColumns.OPERATE + " TEXT,"
			+ FriOperateColumns.VERIFY_MESSAGE + " TEXT,"
			+ FriOperateColumns.TIME_STAMP + " TEXT,"
			+ FriOperateColumns.SAVATAR + " TEXT, "
			+ FriOperateColumns.SAVATAR_MD5 + " TEXT, "
			+ FriOperateColumns.MOBILE + " TEXT, "
			+ FriOperateColumns.IS_READ + " TEXT" + ");";
	
	public final static String TABLE_NAME_SYSTEM_NOTIFICATION = "sys_notification_list";
	public final static String TABLE_NAME_BROADCAST = "broadcast_list";
	public final static String TABLE_NAME_SERVER_NUM = "server_num_list";
	public final static String TABLE_SERVER_NUMBER = "server_number";

	/**
	 * Builds server_number with user_id unique, so refreshing an entry replaces its whole row.
	 */
	public final static String CREATE_TABLE_SERVER_NUMBER = "CREATE TABLE IF NOT EXISTS " + TABLE_SERVER_NUMBER
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ServerNumColumns.USER_ID + " TEXT UNIQUE ON CONFLICT REPLACE,"
			+ ServerNumColumns.SHOW_NAME + " TEXT,"
			+ ServerNumColumns.ACCOUNT + " TEXT,"
			+ ServerNumColumns.AVATAR + " TEXT,"
			+ ServerNumColumns.AVATAR_MD5 + " TEXT,"
			+ ServerNumColumns.MAIL + " TEXT,"
			+ ServerNumColumns.STATUS + " TEXT,"
			+ ServerNumColumns.ENT_ID + " TEXT,"
			+ ServerNumColumns.ENT_NAME + " TEXT,"
			+ ServerNumColumns.RESERVE_1 + " TEXT,"
			+ ServerNumColumns.RESERVE_2 + " TEXT,"
			+ ServerNumColumns.RESERVE_3 + " TEXT,"
			+ ServerNumColumns.SIGNATURE + " TEXT);";

	public final static String TABLE_SNAP_CHAT = "snap_chat";

	/**
	 * snap_chat has no _id column; msg_id is its only unique key and replaces on conflict.
	 */
	public final static String CREATE_TABLE_SNAP_CHAT_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_SNAP_CHAT
			+ "(" + SnapChatColumns.MESSAGE_ID + " VARCHAR UNIQUE ON CONFLICT REPLACE,"
			+ SnapChatColumns.CHAT_ID + " TEXT,"
			+ SnapChatColumns.TYPE + " TEXT,"
			+ SnapChatColumns.IS_READ + " VARCHAR,"
			+ SnapChatColumns.TIME_READ + " VARCHAR);";

	// all columns of a chat table except the id, comma separated
	public final static String ALL_DETAIL_COLUMNS = ChatDetailColumns.CHAT_JID.concat(",").concat(ChatDetailColumns.CONTENT)
			.concat(",").concat(ChatDetailColumns.TYPE).concat(",").concat(ChatDetailColumns.DATE)
			.concat(",").concat(ChatDetailColumns.SEND_JID).concat(",").concat(ChatDetailColumns.IS_READ)
			.concat(",").concat(ChatDetailColumns.THUMB).concat(",").concat(ChatDetailColumns.SEC_SIZE)
			.concat(",").concat(ChatDetailColumns.IS_FAILD).concat(",").concat(ChatDetailColumns.MESSAGE_ID)
			.concat(",").concat(ChatDetailColumns.URL).concat(",").concat(ChatDetailColumns.MESSAGE_TYPE)
			.concat(",").concat(MASTER);
	
	//---------------------------------------------------------------------------------------
	
	public static String createTableChat(String tableName, boolean isMaster) {
		// The table name goes inside single quotes, which SQLite accepts as an identifier in
		// CREATE TABLE, so a name containing a quote character would break the statement. Both
		// branches create the same 14 columns; they differ only in the unique column. Example: two
		// messages with chatjid "a" leave one row in a master table but two rows in a slave table.
		if(isMaster) {	//master, chatjid is unique
			// SQLite does not enforce VARCHAR lengths, so content may exceed 255 characters and
			// thumb is not capped by its declared size. ALL_DETAIL_COLUMNS lists these 13 columns
			// except id in a different order, so it serves as an explicit column list, not a
			// positional one.
			return "CREATE" + " TABLE IF NOT EXISTS '" + tableName + "'(" + ChatDetailColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ ChatDetailColumns.CHAT_JID + " VARCHAR UNIQUE ON CONFLICT REPLACE,"
					+ ChatDetailColumns.CONTENT + " VARCHAR(255),"
					+ ChatDetailColumns.TYPE + " VARCHAR,"
					+ ChatDetailColumns.DATE + " VARCHAR,"
					+ ChatDetailColumns.SEND_JID + " VARCHAR,"
					+ ChatDetailColumns.IS_READ + " VARCHAR,"
					+ ChatDetailColumns.THUMB + " VARCHAR(10000000),"
					+ ChatDetailColumns.SEC_SIZE + " VARCHAR,"
					+ ChatDetailColumns.IS_FAILD + " VARCHAR,"
					+ ChatDetailColumns.MESSAGE_ID + " VARCHAR,"
					+ ChatDetailColumns.URL + " VARCHAR,"
					+ ChatDetailColumns.MESSAGE_TYPE + " VARCHAR,"
					+ MASTER + " VARCHAR);";
		} else {	//slaver, messageid is unique
			// Here messageid is unique, so re-storing a message with the same id replaces it while
			// messages with different ids in one chat all remain.
			return "CREATE" + " TABLE IF NOT EXISTS '" + tableName + "'(" + ChatDetailColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ ChatDetailColumns.CHAT_JID + " VARCHAR,"
					+ ChatDetailColumns.CONTENT + " VARCHAR(255),"
					+ ChatDetailColumns.TYPE + " VARCHAR,"
					+ ChatDetailColumns.DATE + " VARCHAR,"
					+ ChatDetailColumns.SEND_JID + " VARCHAR,"
					+ ChatDetailColumns.IS_READ + " VARCHAR,"
					+ ChatDetailColumns.THUMB + " VARCHAR(10000000),"
					+ ChatDetailColumns.SEC_SIZE + " VARCHAR,"
					+ ChatDetailColumns.IS_FAILD + " VARCHAR,"
					+ ChatDetailColumns.MESSAGE_ID + " VARCHAR UNIQUE ON CONFLICT REPLACE,"
					+ ChatDetailColumns.URL + " VARCHAR,"
					+ ChatDetailColumns.MESSAGE_TYPE + " VARCHAR,"
					+ MASTER + " VARCHAR);";
		}
	}
	
	/**
	 * Builds or drops one index per chat table, named tableName plus "_id". For "chat2_x", create
	 * gives CREATE INDEX IF NOT EXISTS 'chat2_x_id' ON chat2_x(chatjid,date DESC,type,master); and
	 * drop gives DROP INDEX IF EXISTS 'chat2_x_id';. The ON clause leaves the table name unquoted,
	 * so it must also be a plain identifier there.
	 */
	public static String controlChatIndexes(String tableName, boolean isCreate) {
		if(isCreate) {
			return "CREATE" + " INDEX" + " IF NOT EXISTS '" 
					+ tableName + "_id" + "' ON " + tableName 
					+ "(" + ChatDetailColumns.CHAT_JID + "," 
					+ ChatDetailColumns.DATE + " DESC" + ","
					+ ChatDetailColumns.TYPE + ","
					+ MASTER 
					+ ");";
		} else {
			return "DROP" + " INDEX IF EXISTS '" + tableName + "_id" + "';";
		}
	}
	
	/**
	 * Builds the friend-enterprise employee table under getEmpsDbName(userId), one row per
	 * user_id, with name, letters and status columns.
	 */
	public static String creteTableFriendEmps(String userId) {
		return "CREATE TABLE IF NOT EXISTS " + getEmpsDbName(userId) + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ FriendEntEmpsColumns.USER_ID + " TEXT" + " UNIQUE ON CONFLICT REPLACE," 
				+ FriendEntEmpsColumns.ENT_ID + " TEXT," 
				+ FriendEntEmpsColumns.EMP_NAME + " TEXT," 
				+ FriendEntEmpsColumns.CFIRST_LETTERS + " TEXT, " 
				+ FriendEntEmpsColumns.CALL_LETTERS + " TEXT, " 
				+ FriendEntEmpsColumns.STATUS + " TEXT" + ");";
	}
	
	/**
	 * Builds the employee table under the same emps_ name, one row per emp_id. For the same userId
	 * this and creteTableFriendEmps refer to one table, so the schema depends on which statement
	 * runs first.
	 */
	public static String createTableEmps(String userId) {
		return "CREATE TABLE IF NOT EXISTS " + getEmpsDbName(userId) + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ EmpsColumns.SEMP_ID + " TEXT" + " UNIQUE ON CONFLICT REPLACE,"
				+ EmpsColumns.SEMP_NAME + " TEXT," 
				+ EmpsColumns.SEMP_NO + " TEXT,"
				+ EmpsColumns.SEMP_POST + " TEXT," 
				+ EmpsColumns.SSTATUS + " TEXT, " 
				+ EmpsColumns.SPHONE + " TEXT, " 
				+ EmpsColumns.SPHONE_EXT + " TEXT, " 
				+ EmpsColumns.SSEX + " TEXT, "
				+ EmpsColumns.SBIRTHDAY + " TEXT, " 
				+ EmpsColumns.SADDRESS + " TEXT, " 
				+ EmpsColumns.SUSERID + " TEXT, " 
				+ EmpsColumns.SAVATAR + " TEXT, " 
				+ EmpsColumns.SAVATARMD5 + " TEXT, " 
				+ EmpsColumns.EMP_EXTENDS + " TEXT, " 
				+ EmpsColumns.SDEPT_ID + " TEXT, " 
				+ EmpsColumns.NORDER + " TEXT, " 
				+ EmpsColumns.SEMP_MAIL + " TEXT, " 
				+ EmpsColumns.MAIN_DEPT_ID + " TEXT, " 
				+ EmpsColumns.SENT_ID + " TEXT, " 
				+ EmpsColumns.SSHOW_NAME + " TEXT, " 
				+ EmpsColumns.SLEADER + " TEXT, " 
				+ EmpsColumns.CFIRST_LETTERS + " TEXT, " 
				+ EmpsColumns.CALL_LETTERS + " TEXT, " 
				+ EmpsColumns.COPERA_TIME + " TEXT);";
	}
	
	/**
	 * Same column list as CREATE_TABLE_STATISTICAL, but under a caller-given name written
	 * unquoted, so the name must be a valid plain identifier; chat_id stays unique with
	 * replace-on-conflict.
	 */
	public static String createStatisMaster(String tableName) {
		return "CREATE" + " TABLE IF NOT EXISTS " + tableName 
				+ "(" + StatisChatColumns.CHAT_ID + " VARCHAR UNIQUE ON CONFLICT REPLACE,"
	            + StatisChatColumns.CHAT_MESSAGE_ID + " CHAT_MESSAGE_ID ,"
			    + StatisChatColumns.CHAT_NAME + " VARCHAR,"
			    + StatisChatColumns.CHAT_HEADER_URL + " VARCHAR,"
			    + StatisChatColumns.CHAT_UNREAD_MESSAGES + " INTEGER DEFAULT 0,"
			    + StatisChatColumns.CHAT_TOP + " INTEGER DEFAULT 0,"
				+ StatisChatColumns.CHAT_DRAFT + " TEXT,"
			    + StatisChatColumns.CHAT_LASTEST_MESSAGE + " TEXT,"
			    + StatisChatColumns.CHAT_LASTEST_MESSAGE_TYPE + " INTEGER " + " DEFAULT 0,"
			    + StatisChatColumns.CHAT_LASTEST_TIME + " VARCHAR,"
			    + StatisChatColumns.CHAT_SIGN + " INTEGER DEFAULT 0,"
			    + StatisChatColumns.CHAT_NO_DISTURBING + " INTEGER DEFAULT 0,"
			    + StatisChatColumns.CHAT_TYPE + " INTEGER " + " DEFAULT 1,"
			    + StatisChatColumns.CHAT_REMARK + " VARCHAR"
			    + ");";
	}

}
