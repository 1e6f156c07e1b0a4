/*
 * Holds one employee's profile as plain strings and builds it from a database row. The two static
 * factories read whatever row an Android Cursor currently points at. One uses bare column names
 * such as per_name, the other the same names prefixed with empd_, and both push each value through
 * the public setters. A column the cursor lacks is skipped, so its field stays null, while a
 * column that is present with a null or empty value is stored as "". Getters and setters do no
 * checking, and isMan derives a boolean from the stored sex text.
 */
package com.snail.jj.block.contacts.entity;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 员工详情实体
 */

public class EmployeeDetail implements Serializable {

	/**
	 * @description 获取员工ID
	 * 
	 * @return
	 */
	public String getSPerId() {
		// Returns null if the ID was never set or the source cursor had no ID column, and "" if
		// the column existed but was empty.
		return SPerId;
	}

	/**
	 * @description 设置员工ID
	 * 
	 * @param sPerId
	 */
	public void setSPerId(String sPerId) {
		// Stores the value as given, with no trimming or null check, so passing null here undoes
		// the "" normalization done by the cursor factories.
		SPerId = sPerId;
	}

	/**
	 * @description 获取员工姓名
	 * 
	 * @return
	 */
	public String getSPerName() {
		return SPerName;
	}

	/**
	 * @description 设置员工姓名
	 * 
	 * @param sPerName
	 */
	public void setSPerName(String sPerName) {
		SPerName = sPerName;
	}

	/**
	 * @description 获取员工年龄
	 * 
	 * @return
	 */
	public String getSPerAge() {
		// Age is kept as text exactly as read and never parsed, so callers that need a number must
		// convert it and handle "" themselves.
		return SPerAge;
	}

	/**
	 * @description 设置员工年龄
	 * 
	 * @param sPerAge
	 */
	public void setSPerAge(String sPerAge) {
		SPerAge = sPerAge;
	}

	/**
	 * @description (男 女)
	 * 
	 * @return 获取员工性别
	 */
	public String getBIsSex() {
		// Returns the raw stored text, for example "男", "女", "" or null; isMan is the only place
		// in this class that interprets it.
		return BIsSex;
	}

	/**
	 * @description 设置员工性别
	 * 
	 * @param BIsSex
	 */
	public void setBIsSex(String BIsSex) {
		this.BIsSex = BIsSex;
	}

	/**
	 * @description 是否是男生
	 * @return
	 */
	public boolean isMan(){
		// Anything other than the exact string "女" counts as male, so null, "" and unexpected text
		// all give true; for example, a row whose sex column is empty is restored as "" and yields
		// true.
		return !"女".equals(getBIsSex());
	}

	/**
	 * @description 获取员工电话号码
	 * 
	 * @return
	 */
	public String getSPhone() {
		return SPhone;
	}

	/**
	 * @description 设置员工电话号码
	 * 
	 * @param sPhone
	 */
	public void setSPhone(String sPhone) {
		SPhone = sPhone;
	}

	/**
	 * @description 获取员工地址
	 * 
	 * @return
	 */
	public String getSAddress() {
		return SAddress;
	}

	/**
	 * @description 设置员工地址
	 * 
	 * @param sAddress
	 */
	public void setSAddress(String sAddress) {
		SAddress = sAddress;
	}

	/**
	 * @description 获取员工学历
	 * 
	 * @return
	 */
	public String getSEducation() {
		return SEducation;
	}

	/**
	 * @description 设置员工学历
	 * 
	 * @param sEducation
	 */
	public void setSEducation(String sEducation) {
		SEducation = sEducation;
	}

	/**
	 * @description 获取员工民族
	 * 
	 * @return
	 */
	public String getSNation() {
		return SNation;
	}

	/**
	 * @description 设置员工民族
	 * 
	 * @param sNation
	 */
	public void setSNation(String sNation) {
		SNation = sNation;
	}

	/**
	 * @description 获取员工头像信息
	 * 
	 * @return
	 */
	public String getSAvatar() {
		// Holds the avatar value as text; this class neither loads nor checks it.
		return SAvatar;
	}

	/**
	 * @description 设置员工头像信息
	 * 
	 * @param sAvatar
	 */
	public void setSAvatar(String sAvatar) {
		SAvatar = sAvatar;
	}

	/**
	 * @description 获取员工头像MD5校验码
	 * 
	 * @return
	 */
	public String getSAvatarMd5() {
		// The checksum is stored as received; nothing here compares it with the avatar.
		return SAvatarMd5;
	}

	/**
	 * @description 设置员工头像MD5校验码
	 * 
	 * @param sAvatarMd5
	 */
	public void setSAvatarMd5(String sAvatarMd5) {
		SAvatarMd5 = sAvatarMd5;
	}

	/**
	 * @description (已婚 未婚)
	 * 
	 * @return 获取员工婚姻状况
	 */
	public String getBIsMarried() {
		// Despite the B prefix this is free text such as "已婚" or "未婚", not a flag; no method here
		// turns it into a boolean.
		return BIsMarried;
	}

	/**
	 * @description 设置员工婚姻状况
	 * 
	 * @param BIsMarried
	 */
	public void setBIsMarried(String BIsMarried) {
		this.BIsMarried = BIsMarried;
	}

	/**
	 * @description 获取员工私人信箱
	 * 
	 * @return
	 */
	public String getSPrivateMail() {
		return SPrivateMail;
	}

	/**
	 * @description 设置员工私人信箱
	 * 
	 * @param sPrivateMail
	 */
	public void setSPrivateMail(String sPrivateMail) {
		SPrivateMail = sPrivateMail;
	}

	/**
	 * @description 获取员工网络联系方式
	 * 
	 * @return
	 */
	public String getSNetContact() {
		return SNetContact;
	}

	/**
	 * @description 设置员工网络联系方式
	 * 
	 * @param sNetContact
	 */
	public void setSNetContact(String sNetContact) {
		SNetContact = sNetContact;
	}

	/**
	 * @description 获取员工备注
	 * 
	 * @return
	 */
	public String getSRemark() {
		return SRemark;
	}

	/**
	 * @description 设置员工备注
	 * 
	 * @param sRemark
	 */
	public void setSRemark(String sRemark) {
		SRemark = sRemark;
	}

	/**
	 * @description 获取员工平台操作时间
	 * 
	 * @return
	 */
	public String getSOperateDate() {
		return SOperateDate;
	}

	/**
	 * @description 设置员工平台操作时间
	 * 
	 * @param sOperateDate
	 */
	public void setSOperateDate(String sOperateDate) {
		SOperateDate = sOperateDate;
	}

	/**
	 * @description 恢复员工详情实体
	 * @param cursor
	 * @return
	 */
	public static EmployeeDetail restoreEntityFromCursor(Cursor cursor){
		// A null or closed cursor yields null instead of an empty entity, so callers must
		// null-check the result. The cursor is never moved: the caller must already have
		// positioned it on a row, and only that row is read.
		if(cursor == null || cursor.isClosed()){
			return null;
		}
		
		EmployeeDetail detail = new EmployeeDetail();
				
		// getColumnIndex returns -1 when the column is absent from the query; the setter is then
		// skipped and the field keeps its default null.
		final int perIdIdx = cursor.getColumnIndex("per_id");
		if(perIdIdx >= 0){
			// TextUtils.isEmpty is true for both null and "", so a SQL NULL becomes ""; getString
			// is called a second time only when the value is non-empty.
			detail.setSPerId(TextUtils.isEmpty(cursor.getString(perIdIdx)) ? "" : cursor.getString(perIdIdx));
		}
		
		final int nameIdx = cursor.getColumnIndex("per_name");
		if(nameIdx >= 0){
			detail.setSPerName(TextUtils.isEmpty(cursor.getString(nameIdx)) ? "" : cursor.getString(nameIdx));
		}
		
		final int ageIdx = cursor.getColumnIndex("per_age");
		if(ageIdx >= 0){
			detail.setSPerAge(TextUtils.isEmpty(cursor.getString(ageIdx)) ? "" : cursor.getString(ageIdx));
		}
		
		final int sexIdx = cursor.getColumnIndex("sex");
		if(sexIdx >= 0){
			// Sex text is copied as-is; isMan later treats "" the same as any value other than
			// "女".
			detail.setBIsSex(TextUtils.isEmpty(cursor.getString(sexIdx)) ? "" : cursor.getString(sexIdx));
		}
		
		final int phoneIdx = cursor.getColumnIndex("phone");
		if(phoneIdx >= 0){
			detail.setSPhone(TextUtils.isEmpty(cursor.getString(phoneIdx)) ? "" : cursor.getString(phoneIdx));
		}
		
		final int addressIdx = cursor.getColumnIndex("address");
		if(addressIdx >= 0){
			detail.setSAddress(TextUtils.isEmpty(cursor.getString(addressIdx)) ? "" : cursor.getString(addressIdx));
		}
		
		final int educationIdx = cursor.getColumnIndex("education");
		if(educationIdx >= 0){
			detail.setSEducation(TextUtils.isEmpty(cursor.getString(educationIdx)) ? "" : cursor.getString(educationIdx));
		}
		
		final int natIdx = cursor.getColumnIndex("nation");
		if(natIdx >= 0){
			detail.setSNation(TextUtils.isEmpty(cursor.getString(natIdx)) ? "" : cursor.getString(natIdx));
		}
		
		final int avatarIdx = cursor.getColumnIndex("avatar");
		if(avatarIdx >= 0){
			detail.setSAvatar(TextUtils.isEmpty(cursor.getString(avatarIdx)) ? "" : cursor.getString(avatarIdx));
		}
		
		// The column is avatar_md5 here; the view variant looks for empd_avatar_md5 instead.
		final int avatarMd5Idx = cursor.getColumnIndex("avatar_md5");
		if(avatarMd5Idx >= 0){
			detail.setSAvatarMd5(TextUtils.isEmpty(cursor.getString(avatarMd5Idx)) ? "" : cursor.getString(avatarMd5Idx));
		}
		
		final int natationIdx = cursor.getColumnIndex("nation");
		if(natationIdx >= 0){
			detail.setSNation(TextUtils.isEmpty(cursor.getString(natationIdx)) ? "" : cursor.getString(natationIdx));
		}
		
		final int marriageIdx = cursor.getColumnIndex("marriage");
		if(marriageIdx >= 0){
			detail.setBIsMarried(TextUtils.isEmpty(cursor.getString(marriageIdx)) ? "" : cursor.getString(marriageIdx));
		}
		
		final int mailIdx = cursor.getColumnIndex("private_mail");
		if(mailIdx >= 0){
			detail.setSPrivateMail(TextUtils.isEmpty(cursor.getString(mailIdx)) ? "" : cursor.getString(mailIdx));
		}
		
		final int contactIdx = cursor.getColumnIndex("net_contact");
		if(contactIdx >= 0){
			detail.setSNetContact(TextUtils.isEmpty(cursor.getString(contactIdx)) ? "" : cursor.getString(contactIdx));
		}
		
		final int remarkIdx = cursor.getColumnIndex("remark");
		if(remarkIdx >= 0){
			detail.setSRemark(TextUtils.isEmpty(cursor.getString(remarkIdx)) ? "" : cursor.getString(remarkIdx));
		}
		
		final int dateIdx = cursor.getColumnIndex("operate_date");
		if(dateIdx >= 0){
			detail.setSOperateDate(TextUtils.isEmpty(cursor.getString(dateIdx)) ? "" : cursor.getString(dateIdx));
		}
		
		// The entity is returned even when no expected column exists, with every field null, so a
		// non-null result does not prove the row matched.
		return detail;
	}
	
	/**
	 * @description 从员工视图游标恢复员工详情实体
	 * @param cursor
	 * @return
	 */
	public static EmployeeDetail restoreEntityFromEmployeeViewCursor(Cursor cursor){
		// Follows the same rules as restoreEntityFromCursor: a null or closed cursor returns null,
		// absent columns leave null, and empty values become "". The difference is that every
		// column name carries the empd_ prefix, for example empd_per_id instead of per_id. A
		// cursor with only unprefixed columns produces an entity whose fields are all null.
		if(cursor == null || cursor.isClosed()){
			return null;
		}
		
		EmployeeDetail detail = new EmployeeDetail();
				
		// Each lookup is by exact name, so renaming a column in the query that feeds this method
		// silently leaves the matching field null.
		final int perIdIdx = cursor.getColumnIndex("empd_per_id");
		if(perIdIdx >= 0){
			detail.setSPerId(TextUtils.isEmpty(cursor.getString(perIdIdx)) ? "" : cursor.getString(perIdIdx));
		}
		
		final int nameIdx = cursor.getColumnIndex("empd_per_name");
		if(nameIdx >= 0){
			detail.setSPerName(TextUtils.isEmpty(cursor.getString(nameIdx)) ? "" : cursor.getString(nameIdx));
		}
		
		final int ageIdx = cursor.getColumnIndex("empd_per_age");
		if(ageIdx >= 0){
			detail.setSPerAge(TextUtils.isEmpty(cursor.getString(ageIdx)) ? "" : cursor.getString(ageIdx));
		}
		
		final int sexIdx = cursor.getColumnIndex("empd_sex");
		if(sexIdx >= 0){
			detail.setBIsSex(TextUtils.isEmpty(cursor.getString(sexIdx)) ? "" : cursor.getString(sexIdx));
		}
		
		final int phoneIdx = cursor.getColumnIndex("empd_phone");
		if(phoneIdx >= 0){
			detail.setSPhone(TextUtils.isEmpty(cursor.getString(phoneIdx)) ? "" : cursor.getString(phoneIdx));
		}
		
		final int addressIdx = cursor.getColumnIndex("empd_address");
		if(addressIdx >= 0){
			detail.setSAddress(TextUtils.isEmpty(cursor.getString(addressIdx)) ? "" : cursor.getString(addressIdx));
		}
		
		final int educationIdx = cursor.getColumnIndex("empd_education");
		if(educationIdx >= 0){
			detail.setSEducation(TextUtils.isEmpty(cursor.getString(educationIdx)) ? "" : cursor.getString(educationIdx));
		}
		
		final int natIdx = cursor.getColumnIndex("empd_nation");
		if(natIdx >= 0){
			detail.setSNation(TextUtils.isEmpty(cursor.getString(natIdx)) ? "" : cursor.getString(natIdx));
		}
		
		final int avatarIdx = cursor.getColumnIndex("empd_avatar");
		if(avatarIdx >= 0){
			detail.setSAvatar(TextUtils.isEmpty(cursor.getString(avatarIdx)) ? "" : cursor.getString(avatarIdx));
		}
		
		final int avatarMd5Idx = cursor.getColumnIndex("empd_avatar_md5");
		if(avatarMd5Idx >= 0){
			detail.setSAvatarMd5(TextUtils.isEmpty(cursor.getString(avatarMd5Idx)) ? "" : cursor.getString(avatarMd5Idx));
		}
		
		final int marriageIdx = cursor.getColumnIndex("empd_marriage");
		if(marriageIdx >= 0){
			detail.setBIsMarried(TextUtils.isEmpty(cursor.getString(marriageIdx)) ? "" : cursor.getString(marriageIdx));
		}
		
		final int mailIdx = cursor.getColumnIndex("empd_private_mail");
		if(mailIdx >= 0){
			detail.setSPrivateMail(TextUtils.isEmpty(cursor.getString(mailIdx)) ? "" : cursor.getString(mailIdx));
		}
		
		final int contactIdx = cursor.getColumnIndex("empd_net_contact");
		if(contactIdx >= 0){
			detail.setSNetContact(TextUtils.isEmpty(cursor.getString(contactIdx)) ? "" : cursor.getString(contactIdx));
		}
		
		final int remarkIdx = cursor.getColumnIndex("empd_remark");
		if(remarkIdx >= 0){
			detail.setSRemark(TextUtils.isEmpty(cursor.getString(remarkIdx)) ? "" : cursor.getString(remarkIdx));
		}
		
		final int dateIdx = cursor.getColumnIndex("empd_operate_date");
		if(dateIdx >= 0){
			detail.setSOperateDate(TextUtils.isEmpty(cursor.getString(dateIdx)) ? "" : cursor.getString(dateIdx));
		}
		
		// The cursor is left open and at the same position; closing it stays with the caller.
		return detail;
	}

	/**
	 * 员工ID
	 */
	private String SPerId;

	/**
	 * 员工姓名
	 */
	private String SPerName;

	/**
	 * 员工年龄
	 */
	private String SPerAge;

	/**
	 * (男 女)
	 */
	private String BIsSex;

	/**
	 * 员工电话号码
	 */
	private String SPhone;

	/**
	 * 员工地址
	 */
	private String SAddress;

	/**
	 * 员工学历
	 */
	private String SEducation;

	/**
	 * 员工民族
	 */
	private String SNation;

	/**
	 * 员工头像信息
	 */
	private String SAvatar;

	/**
	 * 员工头像MD5校验码
	 */
	private String SAvatarMd5;

	/**
	 * (已婚 未婚)
	 */
	private String BIsMarried;

	/**
	 * 员工私人信箱
	 */
	private String SPrivateMail;

	/**
	 * 员工网络联系方式
	 */
	private String SNetContact;

	/**
	 * 员工备注
	 */
	private String SRemark;

	/**
	 * 员工平台操作时间
	 */
	private String SOperateDate;
}
