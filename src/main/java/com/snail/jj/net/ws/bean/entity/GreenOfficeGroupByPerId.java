/*
 * Turns a group record into ContentValues for a local group-chat table, with the row tagged by the
 * logged-in account's id. The creator id becomes the admin and the first entry of the members
 * string. It comes from the field or, if that is empty, is parsed out of the group id. Pinyin
 * forms of the group name are stored beside it.
 */
package com.snail.jj.net.ws.bean.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.utils.AccountUtils;

import java.util.HashSet;

public class GreenOfficeGroupByPerId  {

	public String groupId;
	public String[] members;
	public String groupCreator;
	public String groupName;
	public String status;
	public String createDate;

	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		String currentId = AccountUtils.getAccountJid();

		String adminId; //管理员id
		// An empty creator is taken from the second underscore-separated part of groupId, so
		// "g_001_1" gives "001". The parsed value is also written back into the groupCreator
		// field.
		if (TextUtils.isEmpty(groupCreator)) {
			groupCreator = getGroupCreatorIdByGroupId(groupId);//groupid：groum_001_1  ->001为创建人的员工id
		}
		adminId = groupCreator;

		contentValues.put("group_chat_id", groupId);
		contentValues.put("admin_id", adminId);
		// Any case of "y" maps to "1". Everything else, including null, maps to "0".
		contentValues.put("is_sava_contact", "y".equalsIgnoreCase(status) ? "1" : "0");

		String membersId;
		StringBuilder sbMembers = new StringBuilder();
		HashSet<String> memberSet = new HashSet<>();
		sbMembers.append(adminId);
		memberSet.add(adminId);

		// Members are joined after the admin with "、", so admin "a" and members {"b","c"} give
		// "a、b、c". The admin is not removed from members, so it can appear twice.
		if (null != members && members.length > 0) {
			sbMembers.append("、");
			for (int i = 0; i < members.length; i++) {
				if (i != 0) {
					sbMembers.append("、");
				}
				String memberId = members[i];
				memberSet.add(memberId);
				sbMembers.append(memberId);
			}
		}

		membersId = sbMembers.toString();
		contentValues.put("members_id", membersId);

		contentValues.put("user_id", currentId);
		String name;
		String namePinYin;
		String nameFirstLetter;
		// An empty name stores status "0" and empty name columns. A non-empty name stores status
		// "1" with its full pinyin and its initials.
		if (TextUtils.isEmpty(groupName)) {
			contentValues.put("status", "0");
			name = "";
			namePinYin = name;
			nameFirstLetter = namePinYin;
		} else {
			name = groupName;
			namePinYin = PinyinUtil.getPinYin(groupName);//汉字转拼音
			nameFirstLetter = PinyinUtil.getPinYinHeadChar(groupName);//拼音首字母
			contentValues.put("status", "1");
		}
		contentValues.put("name", name);
		contentValues.put("name_pin_yin", namePinYin);
		contentValues.put("name_first_letter", nameFirstLetter);
		return contentValues;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when groupId has no underscore, and
	 * NullPointerException when groupId is null.
	 */
	private String getGroupCreatorIdByGroupId(String groupId){
		String[] split = groupId.split("_");
		return split[1];
	}



}
