/*
 * Holds one page of a list response: flag, code and msg, an InfoEntity with paging counters, and a
 * List of DataEntity rows. Each member is a plain field with a setter and a getter. A caller fills
 * the object through the setters and reads it back through the getters, and no checks or
 * conversions run in between. Nothing here ties the paging counters to the size of Data, so a
 * caller that needs them to agree has to compare them itself.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

/**
 * 我的申请表实体类
 */
public class CompanyMyApplyFormBean {
	/**
	 * It is read through getFlag, not isFlag. JavaBeans accepts either form for a boolean, so the
	 * property is still named flag. It is false when never set.
	 */
	private boolean flag;

	/**
	 * Info and Data keep a capital first letter in the field names. Their accessors are getInfo,
	 * setInfo, getData and setData, so bean introspection names the properties info and data.
	 */
	private InfoEntity Info;
	private String code;
	private String msg;
	private List<DataEntity> Data;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setInfo(InfoEntity Info) {
		this.Info = Info;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Stores the caller's list itself, not a copy. Later changes to that list show through
	 * getData, and a null argument leaves Data null.
	 */
	public void setData(List<DataEntity> Data) {
		this.Data = Data;
	}

	public boolean getFlag() {
		return this.flag;
	}

	public InfoEntity getInfo() {
		return this.Info;
	}

	public String getCode() {
		return this.code;
	}

	public String getMsg() {
		return this.msg;
	}

	public List<DataEntity> getData() {
		return this.Data;
	}

	/**
	 * Four independent int counters; none is derived from another. totalPages is therefore not
	 * recomputed when totalCount or pageSize changes. With totalCount 45 and pageSize 20,
	 * totalPages still has to be set to 3 explicitly. A counter that was never set reads 0.
	 */
	public static class InfoEntity {
		private int pageId;
		private int pageSize;
		private int totalCount;
		private int totalPages;

		public void setPageId(int pageId) {
			this.pageId = pageId;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}

		public int getPageId() {
			return this.pageId;
		}

		public int getPageSize() {
			return this.pageSize;
		}

		public int getTotalCount() {
			return this.totalCount;
		}

		public int getTotalPages() {
			return this.totalPages;
		}
	}

	/**
	 * One row of the list. The n_ prefix does not fix the type: n_enterId is a String, while
	 * n_recordId, n_id, n_formId and n_formNo are int. An absent int therefore reads 0 and an
	 * absent String reads null. Fields with a d_ prefix and ReDate are held as plain Strings and
	 * are not parsed here, so any ordering done on them as Strings is text order.
	 */
	public static class DataEntity {
		private String d_applicationDate;
		private String d_formCompletionDate;
		private String s_applyCompanyId;
		private String s_createUesr;
		private String ReDate;
		private String checkUserName;
		/**
		 * c_formStatus and c_isEnable are Strings, not enums or booleans. Any test on them
		 * compares text, and nothing in this class maps them to fixed values.
		 */
		private String c_formStatus;
		private int n_formTypeId;
		private String c_isEnable;
		private int n_recordId;
		private String s_applyEmpId;
		private String d_createDate;
		private String n_enterId;
		private String s_userName;
		private String checkUserId;
		private int n_formNo;
		private String s_image;
		private String s_formDemand;
		private String s_formDesc;
		private int n_id;
		private String s_color_mark;
		/**
		 * applyId is an int separate from n_id and n_recordId. No setter copies one into another,
		 * so each must be set on its own.
		 */
		private int applyId;
		private int n_arrangeOrder;
		private String remark;
		private String s_formName;
		private int n_formId;
		private String s_applicant;
		private int n_typeId;

		public void setCheckUserName(String checkUserName) {
			this.checkUserName = checkUserName;
		}

		public void setN_enterId(String n_enterId) {
			this.n_enterId = n_enterId;
		}

		public void setS_color_mark(String s_color_mark) {
			this.s_color_mark = s_color_mark;
		}

		public void setC_formStatus(String c_formStatus) {
			this.c_formStatus = c_formStatus;
		}

		public void setD_createDate(String d_createDate) {
			this.d_createDate = d_createDate;
		}

		public void setS_applyCompanyId(String s_applyCompanyId) {
			this.s_applyCompanyId = s_applyCompanyId;
		}

		public void setS_formName(String s_formName) {
			this.s_formName = s_formName;
		}

		public void setC_isEnable(String c_isEnable) {
			this.c_isEnable = c_isEnable;
		}

		public void setN_recordId(int n_recordId) {
			this.n_recordId = n_recordId;
		}

		public void setCheckUserId(String checkUserId) {
			this.checkUserId = checkUserId;
		}

		public void setN_arrangeOrder(int n_arrangeOrder) {
			this.n_arrangeOrder = n_arrangeOrder;
		}

		public void setS_applicant(String s_applicant) {
			this.s_applicant = s_applicant;
		}

		public void setS_createUesr(String s_createUesr) {
			this.s_createUesr = s_createUesr;
		}

		public void setS_formDemand(String s_formDemand) {
			this.s_formDemand = s_formDemand;
		}

		public void setS_image(String s_image) {
			this.s_image = s_image;
		}

		public void setReDate(String ReDate) {
			this.ReDate = ReDate;
		}

		public void setApplyId(int applyId) {
			this.applyId = applyId;
		}

		public void setN_id(int n_id) {
			this.n_id = n_id;
		}

		public void setN_formNo(int n_formNo) {
			this.n_formNo = n_formNo;
		}

		public void setS_applyEmpId(String s_applyEmpId) {
			this.s_applyEmpId = s_applyEmpId;
		}

		public void setD_applicationDate(String d_applicationDate) {
			this.d_applicationDate = d_applicationDate;
		}

		public void setS_userName(String s_userName) {
			this.s_userName = s_userName;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setS_formDesc(String s_formDesc) {
			this.s_formDesc = s_formDesc;
		}

		public void setD_formCompletionDate(String d_formCompletionDate) {
			this.d_formCompletionDate = d_formCompletionDate;
		}

		public void setN_formId(int n_formId) {
			this.n_formId = n_formId;
		}

		public void setN_formTypeId(int n_formTypeId) {
			this.n_formTypeId = n_formTypeId;
		}

		public void setN_typeId(int n_typeId) {
			this.n_typeId = n_typeId;
		}

		public String getCheckUserName() {
			return this.checkUserName;
		}

		public String getN_enterId() {
			return this.n_enterId;
		}

		public String getS_color_mark() {
			return this.s_color_mark;
		}

		public String getC_formStatus() {
			return this.c_formStatus;
		}

		public String getD_createDate() {
			return this.d_createDate;
		}

		public String getS_applyCompanyId() {
			return this.s_applyCompanyId;
		}

		public String getS_formName() {
			return this.s_formName;
		}

		public String getC_isEnable() {
			return this.c_isEnable;
		}

		public int getN_recordId() {
			return this.n_recordId;
		}

		public String getCheckUserId() {
			return this.checkUserId;
		}

		public int getN_arrangeOrder() {
			return this.n_arrangeOrder;
		}

		public String getS_applicant() {
			return this.s_applicant;
		}

		public String getS_createUesr() {
			return this.s_createUesr;
		}

		public String getS_formDemand() {
			return this.s_formDemand;
		}

		public String getS_image() {
			return this.s_image;
		}

		public String getReDate() {
			return this.ReDate;
		}

		public int getApplyId() {
			return this.applyId;
		}

		public int getN_id() {
			return this.n_id;
		}

		public int getN_formNo() {
			return this.n_formNo;
		}

		public String getS_applyEmpId() {
			return this.s_applyEmpId;
		}

		public String getD_applicationDate() {
			return this.d_applicationDate;
		}

		public String getS_userName() {
			return this.s_userName;
		}

		public String getRemark() {
			return this.remark;
		}

		public String getS_formDesc() {
			return this.s_formDesc;
		}

		public String getD_formCompletionDate() {
			return this.d_formCompletionDate;
		}

		public int getN_formId() {
			return this.n_formId;
		}

		public int getN_formTypeId() {
			return this.n_formTypeId;
		}

		public int getN_typeId() {
			return this.n_typeId;
		}
	}
}
