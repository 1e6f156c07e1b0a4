/*
 * Opens a per-account SQLite database for chat and office data and creates or migrates its schema.
 * The file name comes from the static DATABASE_NAME, which holds the current account name, so
 * initDbName must run before a helper is built for a newly signed-in account. On a fresh install,
 * onCreate builds the chat list tables with BaseColumns helpers and then every other table. When
 * upgrading from version 4 or 5, updateDb5 rebuilds the statistical_chat conversation summary from
 * the rows of chat2_list. It resolves display names with getNameById, which tries fixed ids first
 * and then the server_number, group_chat, friends and per-enterprise employee tables.
 */
package com.snail.jj.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = "MySQLiteHelper";

	/**
	 * 数据库版本号
	 */
	private static final int VERSION = 6;
	/**
	 * Computed once when the class loads. The constructor reads whatever value it holds at that
	 * moment. For account name abc the file name ends in _abc.db.
	 */
	private static String DATABASE_NAME = "SnailOA_" + AccountUtils.getAccountName() + ".db";
	public static boolean sIsSqlUpdating = false;

	/**
	 * Recomputes the file name from the current account name. Without this call, a helper built
	 * after switching accounts would open the previous account's file.
	 */
	public static void initDbName() {
		DATABASE_NAME = "SnailOA_" + AccountUtils.getAccountName() + ".db";
	}

	/**
	 * SQLiteOpenHelper defers opening the file, so onCreate and onUpgrade run on the first
	 * database access, not here.
	 */
	protected MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);// 版本有更新时需求修改版本号
		Logger.i(TAG, "===============DATABASE_NAME = " + DATABASE_NAME);
	}

	/**
	 * A new file gets snap_chat and statistical_chat straight from createTables, so it never needs
	 * the migration in updateDb5.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createChat2List(db);
		createTables(db);
	}

	@Override
	public void setWriteAheadLoggingEnabled(boolean enabled) {
		super.setWriteAheadLoggingEnabled(enabled);
	}

	/**
	 * Each case runs its own steps and none fall through. From version 4 it adds snap_chat and
	 * then does the version 5 work. From version 5 it only rebuilds statistical_chat. Any other
	 * old version makes no schema change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "=======================onUpgrade--start--");
		switch (oldVersion) {
		case 4:
			// Same definition as the snap_chat statement in createTables, so upgraded and new
			// files match.
			db.execSQL("CREATE TABLE IF NOT EXISTS snap_chat(msg_id VARCHAR UNIQUE ON CONFLICT REPLACE,chat_id TEXT,type TEXT,is_read VARCHAR,time_read VARCHAR);");
			updateDb5(db);
			break;
		case 5:
			updateDb5(db);
			break;
		default:
			break;
		}
		Log.i(TAG, "=======================onUpgrade--end--");
	}

	/**
	 * Rebuilds the conversation summary. It reads every chat2_list row as a MessageBean, then
	 * derives one statistical_chat row per message: name, unread count, send status, preview text
	 * and chat type. Because chat_id is UNIQUE ON CONFLICT REPLACE, a later message for the same
	 * chat replaces the earlier row, so the last row read for each chat is kept.
	 */
	private void updateDb5(SQLiteDatabase db) {
		String sql0 = " drop table if exists statistical_chat";
		// 新的数据库表
		String sql = "CREATE TABLE IF NOT EXISTS statistical_chat("
				+ "chat_id VARCHAR UNIQUE ON CONFLICT REPLACE,"
				+ "chat_message_id CHAT_MESSAGE_ID ,"
				+ "chat_name VARCHAR,"
				+ "chat_url VARCHAR,"
				+ "chat_unread_message INTEGER DEFAULT 0,"
				+ "chat_top INTEGER DEFAULT 0,"
				+ "chat_draft TEXT,"
				+ "chat_lastest_message TEXT,"
				+ "chat_lastest_message_type INTEGER  DEFAULT 0,"
				+ "chat_lastest_time VARCHAR,"
				+ "chat_sign INTEGER DEFAULT 0,"
				+ "chat_no_disturbing INTEGER DEFAULT 0,"
				+ "chat_type INTEGER  DEFAULT 1,"
				+ "chat_remark VARCHAR" + ");";

		// Dropping first makes the rebuild start empty. CREATE IF NOT EXISTS on its own would keep
		// any old rows and column layout.
		db.execSQL(sql0);
		db.execSQL(sql);

		// 开始升级
		List<MessageBean> messages = new ArrayList<>();
		String tabName = "chat2_" + "list";
		Cursor c = db.query(tabName, null, null, null, null, null, null);
		if (c == null) {
			return;
		}
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and nothing is inserted.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			MessageBean msg = new MessageBean();
			msg.cursorToBean(c);
			messages.add(msg);
			c.moveToNext();
		}
		// Closed before the loop below reuses c for per-message queries.
		c.close();
		
		// 读取每条消息，保存
		for (MessageBean msg : messages) {
			String chatId = msg.getChatJid();
			String name = getNameById(db, chatId);
			// Fallback for a group that has no stored name. It starts from the admin's name and
			// appends each member's name after the 、 separator, stopping once the text reaches 20
			// characters. The final name can therefore exceed 20: if the text is at 18, appending
			// 、 plus a 4-character name gives 23.
			if (chatId.startsWith("group_") && TextUtils.isEmpty(name)) { // 群组,通讯录中没有的话，就根据群成员的名字生成名称
				c = db.rawQuery("select admin_id,members_id from group_chat where group_chat_id = ?", new String[] { chatId });
				if (c != null && c.moveToFirst()) {
					String adminId = c.getString(0);
					String memberIds = c.getString(1);
					c.close();
					// members_id holds member ids joined by 、.
					String[] mems = memberIds.split("、");
					name = getNameById(db, adminId);
					for (String id : mems) {
						name += ("、" + getNameById(db, id));
						if (name.length() >= 20) {
							break;
						}
					}
				}
			}
			
			int chatUnreadMessage = 0; // 未读数
			// 查询表中未读数量
			c = db.rawQuery("select count(id)  from chat2_" + chatId.replace(".", "").replace("@", "_") + " where isread = 0 and sendjid != ?", new String[] { String.valueOf(AccountUtils.getAccountJid()) });
			if (c != null) {
				if (c.moveToFirst()) {
					chatUnreadMessage = c.getInt(0);
				}
				c.close();
			}

			int chatLastestMessageType = 0;
			// 发送状态
			// 0 初始状态
			// 1 上传中
			// 2 上传失败
			// 3 上传失败，已取消(不可点击重传)
			String isFaild = msg.getIsFaild();
			// 发送中 正常发送中 上传中
			// 发送失败  正常发送失败 上传失败
			// 这四个都是对方消息本地存储的，不需要做判断。
			if (!TextUtils.isEmpty(isFaild) && !msg.isReceived()) {
				// 上传失败
				if (isFaild.equals(Constants.XmppConst.IS_UPLOAD_FAILED)) {
					chatLastestMessageType = 2;
				} else if (isFaild.equals(Constants.XmppConst.ISSENDFAIL)) {
					chatLastestMessageType = 2;
				}
				// 上传中
				else if (isFaild.equals(Constants.XmppConst.IS_UPLOAD_ING)) {
					chatLastestMessageType = 1;
				} else if (isFaild.equals(Constants.XmppConst.ISSENDING)) {
					chatLastestMessageType = 1;
				}
				// 上传取消
				else if (isFaild.equals(Constants.XmppConst.IS_UPLOAD_CANCEL)) {
					chatLastestMessageType = 3;
				}
			}

			String chatLastestTime = msg.getDate();

			// Chats whose id starts with group_ get 0. Every other chat gets the default 1.
			int chatType = 1; // 单聊
			if (chatId.startsWith("group_")) {
				chatType = 0;
			}

			String chatMessageId = msg.getMessageId();
			// Lowercased so the type comparisons below ignore case.
			String msgType = msg.getType().toLowerCase();
			ChatExtendBean extendBean = null;
			String chatLastestMsg = "";

			// Only service messages are parsed into an extend bean. For every other type
			// extendBean stays null and the plain type checks below choose the preview.
			if ("service".equals(msgType)) {
				// 对消息进一步解析
				extendBean = ChatUtils.formatMsgContent(msg.getContent());
			}
			if (null != extendBean) {// 服务号、语音会议、分享消息
				switch (extendBean.getN_TYPE()) {
				case ChatExtendBean.ChatExtendMessageType.TYPE_VOICE:
				case ChatExtendBean.ChatExtendMessageType.TYPE_VIDEO:
					chatLastestMsg = extendBean.getN_TYPE() == ChatExtendBean.ChatExtendMessageType.TYPE_VOICE ? MyApplication.getInstance().getString(R.string.chat_list_msg_voice_meeting) : MyApplication.getInstance().getString(R.string.chat_list_msg_video_meeting);
					// 非会议邀请的会议消息不写入会话表
					if (!"invite".equals(extendBean.getVoiceMeetingType())) {
						// Skips the whole message, so a chat whose message is a non-invite meeting
						// gets no row from that message.
						continue;
					}
					break;
				// The preview depends on the share type. An unrecognised share type leaves it
				// empty.
				case ChatExtendBean.ChatExtendMessageType.TYPE_SHARE:
					chatLastestMsg = "";
					String shareType = extendBean.getShareType();
					if ("news".equals(shareType)) {// 新闻
						String title = extendBean.getTitle();
						chatLastestMsg += title;
					} else
					if ("video".equals(shareType)) {// 视频
						chatLastestMsg += MyApplication.getInstance().getString(R.string.chat_list_msg_video);
					} else
					if ("pic".equals(shareType)) {// 图片
						chatLastestMsg += MyApplication.getInstance().getString(R.string.chat_list_msg_pic);
					} else
					if ("file".equals(shareType)) {// 文件
						chatLastestMsg += MyApplication.getInstance().getString(R.string.chat_list_msg_file);
					}
					break;
				case ChatExtendBean.ChatExtendMessageType.TYPE_RESERVATION:
					chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_reservation_meeting);
					break;
				default:
					// Other extended types use the bean's title as the preview.
					chatLastestMsg = extendBean.getS_TITLE();
					break;
				}
			} else
			if ("voice".equals(msgType)) { // 语音消息
				chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_voice);
			} else
			if ("video".equals(msgType)) { // 视频消息
				chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_video);
			} else
			if ("pic".equals(msgType)) { // 图片消息
				chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_pic);
			} else
			if ("file".equals(msgType)) { // 文件
				chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_file);
			} else
			if ("voicemeeting".equals(msgType)) { // 语音会议
				chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_voice_meeting);
			} else
			if ("videomeeting".equals(msgType)) { // 通信会议
				chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_video_meeting);
			} else
			if ("reservationmeeting".equals(msgType)) { // 预约会议
				chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_reservation_meeting);
			} else
			if ("schedule".equals(msgType)) { // 日程提醒
				chatLastestMsg = MyApplication.getInstance().getString(R.string.chat_list_msg_schedule);
			} else { // 是正常的文字消息
				// Any type not matched above falls back to the raw content as text.
				chatLastestMsg = msg.getContent();
			}

			// In group chats the preview is prefixed with the sender's name, giving for example
			// Wang:hello. Clear and read-receipt types keep their text unprefixed.
			if (chatId.startsWith("group_") && !("cleartype".equals(msgType) || "readmsg".equals(msgType))) {
				chatLastestMsg = getNameById(db, msg.getSendJid()) + ":" + chatLastestMsg;
			}

			Log.i(TAG, "=========onUpgrade===chatLatestMessage = " + chatLastestMsg);

			// 更新至数据库
			ContentValues values = new ContentValues();
			values.put("chat_id", chatId); // 会话id
			values.put("chat_name", name); // 会话名称
			values.put("chat_unread_message", chatUnreadMessage); // 未读消息
			values.put("chat_lastest_message", chatLastestMsg); // 最新的消息
			values.put("chat_lastest_message_type", chatLastestMessageType); // 最新消息发送状态0:初始状态
																						// 1:发送中
																						// 2:发送失败
			values.put("chat_lastest_time", chatLastestTime); // 最新消息时间
			values.put("chat_type", chatType); // 类型 1:其他 0：群
			values.put("chat_message_id", chatMessageId); // 最后消息的mid

			String table = "statistical_chat";
			// A row with an existing chat_id replaces the old one because of the column's ON
			// CONFLICT REPLACE clause.
			db.insert(table, null, values);
		}
	}

	/**
	 *
	 *			!!!!!!注意：仅更新5数据库时使用
	 * <p/>
	 * 从数据库中获取： 标题
	 *
	 * @param id
	 */
	private String getNameById(SQLiteDatabase db, String id) {

		// Returns an empty string when no lookup finds a name. The lookup order is broadcast jid,
		// approval assistant, two fixed service ids, and then database tables chosen by the kind
		// of id. Query exceptions are caught and logged, and whatever content holds at that point
		// is returned.
		String content = "";
		if (XmppTools.getInstance().isBrodcastByJid(id)) {
			return MyApplication.getInstance().getResources().getString(R.string.broadcast_message);
		}

		if (XmppTools.getInstance().isApprovalAssistanByJid(id)) {
			return MyApplication.getInstance().getResources().getString(R.string.approval_assistant);
		}

		// 会议助手
		String conmetting_id = "s_f84d705ae09f475d9343623e350fef42";
		if(conmetting_id.equals(id)){
			return MyApplication.getInstance().getResources().getString(R.string.conference_assistant);
		}

		// 日历助手
		String calender_id = "s_0053500ca2df48e29c9464044a37f2ba";
		if(calender_id.equals(id)){
			return MyApplication.getInstance().getResources().getString(R.string.calendar_concierge);
		}


		Cursor cursor = null;
		try {

			// 有个漏洞：如果是服务号，群聊，并且好友库与auth到的数据欠缺，连id也匹配不上，就无法获取到聊天对象名称
			// 服务号
			if (XmppTools.getInstance().isServeChatByJid(id)) {
				// Service accounts are resolved from server_number. The row itself is read in the
				// shared moveToFirst check after the if/else.
				String sql = "select show_name from server_number where user_id = ?";

				cursor = db.rawQuery(sql, new String[] { id });
			}
			else {
				// 群聊
				if (id.startsWith("group_")) {

					// Groups are resolved from group_chat by group id. The first matching row is
					// read after the if/else.
					String sql = "select name from group_chat where group_chat_id = ?";

					cursor = db.rawQuery(sql, new String[] { id });
				} else { // 其他人
					// 先从好友库中找
					String sql = "select name from friends where user_id = ?";

					// Friends are tried first. If no friend row exists, the search moves on to the
					// employee tables of enterprises with status y.
					cursor = db.rawQuery(sql, new String[] { id });

					// 从好由库中查不到，再从当前企业人员库中找
					if (cursor == null || !cursor.moveToFirst()) {

						// 查询出用户当前的所有公司
						sql = "select ent_id from ents where status = ?";

						cursor = db.rawQuery(sql, new String[] { "y" });
						// 逐一公司遍历：找到跟jid匹配的联系人
						if (cursor != null) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {

								String entId = cursor.getString(0);
								// Each enterprise has its own employee table, named by
								// BaseColumns.getEmpsDbName.
								String entTableName = BaseColumns.getEmpsDbName(entId);
								Cursor cursor2 = null;

								try {
									sql = "select emp_name from " + entTableName + " where user_id = ?";

									cursor2 = db.rawQuery(sql, new String[] { id });
									if (cursor2 != null) {
										if (cursor2.moveToFirst()) {
											content = cursor2.getString(0);
											// Returns on the first enterprise that knows the id.
											// The inner finally closes cursor2 and the outer
											// finally closes the enterprise cursor.
											return content;
										}
									}
								} catch (Exception e) {
									// A failing enterprise query, for example a missing table, is
									// logged and the search goes on with the next enterprise.
									e.printStackTrace();
								} finally {
									if (cursor2 != null) {
										cursor2.close();
									}
								}
								cursor.moveToNext();
							}
							// 各企业中均未找到，企业游标不作为名称读取
							return content;
						}
					} else { // 找到匹配的联系人
						// A friend was found. The shared check below moves to the same first row
						// and reads the same value again.
						content = cursor.getString(0);
					}
				}
			}

			if (cursor != null && cursor.moveToFirst()) {
				content = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return content;
	}

	// 创建广播、服务号、系统通知及撤回消息的聊天表
	protected void createChat2List(SQLiteDatabase db) {

		// Creates four chat tables from the shared BaseColumns template. The first three also get
		// the template's indexes. chat_cancel gets no index statement here. Each index statement
		// runs after its table is created.
		String listTableName = "broadcast_list";
		String sql = BaseColumns.createTableChat(listTableName, true);
		db.execSQL(sql);

		sql = BaseColumns.controlChatIndexes(listTableName, true);
		db.execSQL(sql);

		listTableName = "server_num_list";
		sql = BaseColumns.createTableChat(listTableName, true);
		db.execSQL(sql);

		sql = BaseColumns.controlChatIndexes(listTableName, true);
		db.execSQL(sql);

		// 系统通知的表
		listTableName = "sys_notification_list";
		sql = BaseColumns.createTableChat(listTableName, true);
		db.execSQL(sql);

		sql = BaseColumns.controlChatIndexes(listTableName, true);
		db.execSQL(sql);

		// 保存被撤回的消息
		listTableName = "chat_cancel";
		sql = BaseColumns.createTableChat(listTableName, true);
		db.execSQL(sql);
	}
	
	

	/**
	 * An empty override replaces SQLiteOpenHelper's default, which throws on a downgrade. Opening
	 * a file with a newer version number therefore proceeds with its schema unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void dropTrigger(SQLiteDatabase db) {
		// IF EXISTS makes this a no-op when the trigger is absent.
		db.execSQL("DROP TRIGGER IF EXISTS group_chat_deleted;");
	}

	public int getVersion() {
		// Same value passed to SQLiteOpenHelper, currently 6.
		return VERSION;
	}

	/**
	 * 建表语句
	 * @param db
	 */
	private void createTables(SQLiteDatabase db) {
		// 创建其他表
		// 集团表
		String sql = "CREATE TABLE IF NOT EXISTS green_office_ent(_id INTEGER PRIMARY KEY AUTOINCREMENT,ent_id TEXT UNIQUE ON CONFLICT REPLACE,ent_name TEXT, ent_no TEXT, ent_address TEXT, ent_mail TEXT, ent_tel TEXT, status TEXT, dept_number TEXT, ent_url TEXT, ent_desc TEXT, operate_date TEXT);";
		// Every statement uses IF NOT EXISTS, so running it again leaves existing tables
		// untouched. A column marked UNIQUE ON CONFLICT REPLACE turns an insert with a duplicate
		// key into a replace of the old row. The employee view uses inner joins, so an employee
		// lacking a department link or a detail row is left out of it.
		db.execSQL(sql);

		// 部门表
		sql = "CREATE TABLE IF NOT EXISTS green_office_dept(_id INTEGER PRIMARY KEY AUTOINCREMENT,dept_id TEXT UNIQUE ON CONFLICT REPLACE, dept_code TEXT, dept_name TEXT, dept_desc TEXT, label_index TEXT, dept_parent_id TEXT, status TEXT, emp_number TEXT, ent_id TEXT, oper_date TEXT, dept_name_first_letter TEXT, dept_name_pin_yin TEXT, sort_key TEXT);";
		db.execSQL(sql);

		// 人员表
		sql = "CREATE TABLE IF NOT EXISTS  green_office_emp(_id INTEGER PRIMARY KEY AUTOINCREMENT,ent_id TEXT, emp_id TEXT UNIQUE ON CONFLICT REPLACE, emp_no TEXT, emp_name TEXT, emp_account TEXT, emp_years TEXT, emp_type TEXT, star TEXT, category TEXT, dimission_date TEXT, entrant_date TEXT, post TEXT, job_type_name TEXT, job_desc TEXT, leader TEXT, mail_account TEXT, manage_level TEXT, per_id TEXT, skill_level TEXT, status TEXT, work_place TEXT, sort_key TEXT, emp_name_first_letter TEXT, emp_name_pin_yin TEXT, operate_date TEXT);";
		db.execSQL(sql);

		// 人员详细表
		sql = "CREATE TABLE  IF NOT EXISTS green_office_emp_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT,per_id TEXT UNIQUE ON CONFLICT REPLACE, per_name TEXT, per_age TEXT, sex TEXT, phone TEXT, address TEXT, education TEXT, nation TEXT, avatar TEXT, avatar_md5 TEXT, marriage TEXT, private_mail TEXT, net_contact TEXT, remark TEXT, operate_date TEXT);";
		db.execSQL(sql);

		// 人员部门中间表 少Region_Manager
		sql = "CREATE TABLE IF NOT EXISTS green_office_emp_dept(_id INTEGER PRIMARY KEY AUTOINCREMENT,emp_id TEXT, dept_id TEXT, ent_id TEXT, dept_status TEXT, dept_struct TEXT, remark TEXT, operate_date TEXT, UNIQUE(emp_id,dept_id) ON CONFLICT REPLACE);";
		// The uniqueness is on the pair, so one employee may belong to several departments, but a
		// repeated pair replaces the earlier row.
		db.execSQL(sql);

		// 部门管理表
		sql = "CREATE TABLE  IF NOT EXISTS green_office_dept_manager(_id INTEGER PRIMARY KEY AUTOINCREMENT,manager_emp_id TEXT, dept_id TEXT, region_manager TEXT, remark TEXT, operate_date TEXT, UNIQUE(manager_emp_id,dept_id) ON CONFLICT REPLACE);";
		db.execSQL(sql);

		// 常用联系人表
		sql = "CREATE TABLE IF NOT EXISTS frequent_employee(_id INTEGER PRIMARY KEY AUTOINCREMENT,current_emp_id TEXT, frequent_emp_id TEXT UNIQUE ON CONFLICT REPLACE);";
		// Unique on frequent_emp_id alone, so each frequent employee is stored once whatever
		// current_emp_id is.
		db.execSQL(sql);

		// 常用联系人记录表
		sql = "CREATE TABLE  IF NOT EXISTS recent_employee(_id INTEGER PRIMARY KEY AUTOINCREMENT,current_emp_account TEXT, frequent_emp_account TEXT, update_time TEXT, UNIQUE(current_emp_account,frequent_emp_account) ON CONFLICT REPLACE);";
		db.execSQL(sql);

		// 群聊信息表
		sql = "CREATE TABLE  IF NOT EXISTS group_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_chat_id TEXT, name TEXT, user_id TEXT,admin_id TEXT, members_id TEXT, is_sava_contact TEXT, name_first_letter TEXT, name_pin_yin TEXT, sort_key TEXT,status TEXT,data1 TEXT, UNIQUE(group_chat_id,user_id) ON CONFLICT REPLACE);";
		// Keyed on group id plus user_id, so the same group can have one row per user_id.
		db.execSQL(sql);

		// 文件路径表
		sql = "CREATE TABLE IF NOT EXISTS files_path(_id INTEGER PRIMARY KEY AUTOINCREMENT,message_id TEXT UNIQUE ON CONFLICT REPLACE, user_id TEXT, file_name TEXT, file_path TEXT, date TEXT, file_type TEXT);";
		db.execSQL(sql);

		// 免打扰表
		sql = "CREATE TABLE  IF NOT EXISTS no_disturbing(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT, chat_jid TEXT, date TEXT, UNIQUE(user_id,chat_jid) ON CONFLICT REPLACE);";
		db.execSQL(sql);

		// 工作区表
		sql = "CREATE TABLE  IF NOT EXISTS my_workspaces(_id INTEGER PRIMARY KEY AUTOINCREMENT,item_id TEXT UNIQUE ON CONFLICT REPLACE, item_value TEXT, available TEXT);";
		db.execSQL(sql);

		// 推送的详细信息表
		sql = "CREATE TABLE  IF NOT EXISTS push_message(_id INTEGER PRIMARY KEY AUTOINCREMENT,emp_account TEXT, mid TEXT, type TEXT, title TEXT, content TEXT, timestamp TEXT, extras TEXT, is_reader TEXT);";
		// This table has no uniqueness constraint, so repeated inserts of the same mid add
		// duplicate rows.
		db.execSQL(sql);

		// 人员视图
		db.execSQL("CREATE VIEW IF NOT EXISTS view_employee_2 as select distinct green_office_emp.emp_id emp_emp_id,green_office_emp.emp_no emp_emp_no,green_office_emp.ent_id emp_ent_id,green_office_emp.emp_name emp_emp_name,green_office_emp.emp_account emp_emp_account,green_office_emp.emp_years emp_emp_years,green_office_emp.emp_type emp_type,green_office_emp.star emp_star,green_office_emp.category emp_category,green_office_emp.dimission_date emp_dimission_date,green_office_emp.entrant_date emp_entrant_date,green_office_emp.post emp_post,green_office_emp.job_type_name emp_job_type_name,green_office_emp.job_desc emp_job_desc,green_office_emp.leader emp_leader,green_office_emp.mail_account emp_mail_account,green_office_emp.manage_level emp_manage_level,green_office_emp.per_id emp_per_id,green_office_emp.skill_level emp_skill_level,green_office_emp.status emp_status,green_office_emp.work_place emp_work_place,green_office_emp.emp_name_pin_yin emp_name_pin_yin,green_office_emp.operate_date emp_operate_date,green_office_emp_dept.dept_id emp_dept_id,green_office_emp_dept.dept_status emp_dept_statue,green_office_emp_detail.per_id empd_per_id,green_office_emp_detail.per_name empd_per_name,green_office_emp_detail.per_age empd_per_age,green_office_emp_detail.sex empd_sex,green_office_emp_detail.phone empd_phone,green_office_emp_detail.address empd_address,green_office_emp_detail.education empd_education,green_office_emp_detail.nation empd_nation,green_office_emp_detail.avatar empd_avatar,green_office_emp_detail.avatar_md5 empd_avatar_md5,green_office_emp_detail.marriage empd_marriage,green_office_emp_detail.private_mail empd_private_mail,green_office_emp_detail.net_contact empd_net_contact,green_office_emp_detail.remark empd_remark,green_office_emp_detail.operate_date empd_operate_date from green_office_emp inner join green_office_emp_dept on green_office_emp.emp_id = green_office_emp_dept.emp_id inner join green_office_emp_detail on green_office_emp.per_id = green_office_emp_detail.per_id");

		// 查看聊天文件表
		sql = "CREATE TABLE IF NOT EXISTS received_files(_id INTEGER PRIMARY KEY AUTOINCREMENT,chat_jid TEXT,msg_id TEXT UNIQUE ON CONFLICT REPLACE,ownner TEXT,file_name TEXT,file_uri TEXT, file_date TEXT);";
		// msg_id is unique, so saving a file for the same message again replaces its row.
		db.execSQL(sql);

		// 企业表
		db.execSQL("CREATE TABLE IF NOT EXISTS ents(_id INTEGER PRIMARY KEY AUTOINCREMENT,ent_id TEXT UNIQUE ON CONFLICT REPLACE,ent_name TEXT,address TEXT,ent_status TEXT,user_id TEXT, join_time TEXT, exit_time TEXT, status TEXT, public_codes TEXT, dept_templates TEXT, emp_templates TEXT, custom_type TEXT, business TEXT, connect_person TEXT, connect_phone TEXT, creater TEXT, ent_code TEXT, ent_number TEXT, isprivate TEXT, first_letters TEXT, all_letters TEXT, opera_time TEXT);");
		// 部门表
		db.execSQL("CREATE TABLE IF NOT EXISTS depts(_id INTEGER PRIMARY KEY AUTOINCREMENT,dept_id TEXT,dept_name TEXT,dept_code TEXT,struct TEXT,parent_id TEXT, label_index TEXT, status TEXT, emp_id TEXT, leader_id TEXT, ent_id TEXT, n_order TEXT, dept_extends TEXT, first_letters TEXT, all_letters TEXT, opera_time TEXT, UNIQUE(dept_id,ent_id) ON CONFLICT REPLACE);");
		// 好友表
		db.execSQL("CREATE TABLE IF NOT EXISTS friends(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT UNIQUE ON CONFLICT REPLACE,nick_name TEXT,name TEXT,mobile TEXT,privat_email TEXT, avatar TEXT, avatar_md5 TEXT, remark TEXT, sign TEXT, status TEXT, sex TEXT, birthday TEXT, constellation TEXT, zodiac TEXT, native TEXT, address TEXT, company TEXT, last_com TEXT, is_friend TEXT, ent_info TEXT, privacy_type TEXT, first_letters TEXT, all_letters TEXT, opera_time TEXT);");
		// 表单搜索记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS form_search_history(keyword TEXT PRIMARY KEY)");
		// 三方应用使用频率表
		db.execSQL("CREATE TABLE IF NOT EXISTS thirdpartyapp_frequency(id INTEGER PRIMARY KEY AUTOINCREMENT,sort_id TEXT,enter_id TEXT,app_id TEXT,frequency INTEGER,current_week_frequency INTEGER)");
		// 服务号表
        db.execSQL("CREATE TABLE IF NOT EXISTS server_number(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT UNIQUE ON CONFLICT REPLACE,show_name TEXT,account TEXT,avatar TEXT,avatar_md5 TEXT,mail TEXT,status TEXT,ent_id TEXT,ent_name TEXT,reserve_1 TEXT,reserve_2 TEXT,reserve_3 TEXT,signature TEXT);");
		// 邀请入职表
        db.execSQL("CREATE TABLE IF NOT EXISTS company_invite(enter_id TEXT,enter_name TEXT,enter_logo TEXT,has_join INTEGER,invite_time INTEGER,user_id TEXT,id TEXT PRIMARY KEY)");
		// 企业管理员表
		db.execSQL("CREATE TABLE IF NOT EXISTS ent_manager(_id INTEGER PRIMARY KEY AUTOINCREMENT,ent_id TEXT,emp_id TEXT UNIQUE ON CONFLICT REPLACE,status TEXT);");
		// 企业主题表
		db.execSQL("CREATE TABLE IF NOT EXISTS ent_theme(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_start_page TEXT,ent_id TEXT UNIQUE ON CONFLICT REPLACE,ent_name TEXT,theme_color TEXT);");
		// 好友操作通知表
		db.execSQL("CREATE TABLE IF NOT EXISTS friend_operate(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT UNIQUE ON CONFLICT REPLACE,message_id TEXT,user_name TEXT,operate TEXT,verify_message TEXT,time_stamp TEXT,avatar TEXT, avatar_md5 TEXT, mobile TEXT, is_read TEXT);");
		// 快照消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS snap_chat(msg_id VARCHAR UNIQUE ON CONFLICT REPLACE,chat_id TEXT,type TEXT,is_read VARCHAR,time_read VARCHAR);");
		// 会话列表
		db.execSQL("CREATE TABLE IF NOT EXISTS statistical_chat(chat_id VARCHAR UNIQUE ON CONFLICT REPLACE,chat_message_id CHAT_MESSAGE_ID ,chat_name VARCHAR,chat_url VARCHAR,chat_unread_message INTEGER DEFAULT 0,chat_top INTEGER DEFAULT 0,chat_draft TEXT,chat_lastest_message TEXT,chat_lastest_message_type INTEGER  DEFAULT 0,chat_lastest_time VARCHAR,chat_sign INTEGER DEFAULT 0,chat_no_disturbing INTEGER DEFAULT 0,chat_type INTEGER  DEFAULT 1,chat_remark VARCHAR);");
	}

}
