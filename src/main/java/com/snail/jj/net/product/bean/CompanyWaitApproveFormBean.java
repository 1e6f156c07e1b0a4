/*
 * Same response shape as CompanyMyApplyFormBean (flag, code, msg, an InfoEntity and a List of
 * DataEntity) plus an int needCheckCount. Its nested InfoEntity and DataEntity are separate types
 * from the same-named classes there. A row of one cannot be assigned to the other and must be
 * copied field by field. Only DataEntity implements Serializable; the outer bean and its
 * InfoEntity do not, so a single row can go through Java serialization on its own but a whole page
 * cannot.
 */
package com.snail.jj.net.product.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 待我审批的实体类
 */
public class CompanyWaitApproveFormBean {
	private boolean flag;

	/**
	 * Stored on its own, not derived from Data.size() or Info.totalCount, so the three can
	 * disagree. For example, it may read 5 while page one's Data holds only 2 rows. It is 0 when
	 * never set.
	 */
	private int needCheckCount;
	/**
	 * As in the other list bean, the capitalised fields Info and Data surface as bean properties
	 * info and data through their get and set accessors.
	 */
	private InfoEntity Info;
	private String code;
	private String msg;
	private List<DataEntity> Data;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setNeedCheckCount(int needCheckCount) {
		this.needCheckCount = needCheckCount;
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
	 * Keeps the caller's list reference rather than a copy, and null when given null.
	 */
	public void setData(List<DataEntity> Data) {
		this.Data = Data;
	}

	public boolean getFlag() {
		return this.flag;
	}

	public int getNeedCheckCount() {
		return this.needCheckCount;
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
	 * Independent int counters with no derivation between them. Setting totalCount 45 and pageSize
	 * 20 leaves totalPages at its previous value (0 if never set) until it is set to 3 explicitly.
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
	 * Serializable without a serialVersionUID, so the JVM derives the version from the class
	 * shape. Adding, removing or retyping a field makes rows serialized earlier fail to
	 * deserialize with InvalidClassException. All fields are String or int, so serializing a row
	 * needs nothing else to be Serializable.
	 */
	public static class DataEntity implements Serializable {
		/**
		 * User_Name and s_userName are two distinct fields. Setting one leaves the other
		 * unchanged.
		 */
		private String User_Name;
		private String d_createDate;
		private String c_isReaded;
		private String d_checkStartDate;
		/**
		 * n_checkOrder is an int and reads 0 when unset, while n_checkUserId, despite the same
		 * prefix, is a String and reads null.
		 */
		private int n_checkOrder;
		private String s_applicant;
		private String s_companyId;
		/**
		 * applyId and n_applyId are separate ints. Nothing keeps them equal, so code reading one
		 * must know which one was filled.
		 */
		private int applyId;
		private String s_formDemand;
		private String s_createUesr;
		private String d_applicationDate;
		private String n_checkUserId;
		private String s_image;
		private int n_applyId;
		private String s_color_mark;
		private String s_userName;
		private String n_enterId;
		private String s_checkUserEmpId;
		private String c_checkUserType;
		private String ReDate;
		private int n_formNo;
		private String s_formDesc;
		private String s_applyCompanyId;
		private int n_id;
		private String c_checkType;
		private String s_formName;
		private int n_formTypeId;
		/**
		 * c_isEnable, c_isReaded and c_isBasicCompany are Strings, not booleans. A check on them
		 * compares text, and nothing here turns them into true or false.
		 */
		private String c_isEnable;
		private String s_applyEmpId;
		private int n_recordId;
		private int n_formId;
		private int n_arrangeOrder;
		private String c_formStatus;
		private int n_typeId;
		private String c_isBasicCompany;

		public void setUser_Name(String User_Name) {
			this.User_Name = User_Name;
		}

		public void setD_createDate(String d_createDate) {
			this.d_createDate = d_createDate;
		}

		public void setC_isReaded(String c_isReaded) {
			this.c_isReaded = c_isReaded;
		}

		public void setD_checkStartDate(String d_checkStartDate) {
			this.d_checkStartDate = d_checkStartDate;
		}

		public void setN_checkOrder(int n_checkOrder) {
			this.n_checkOrder = n_checkOrder;
		}

		public void setS_applicant(String s_applicant) {
			this.s_applicant = s_applicant;
		}

		public void setS_companyId(String s_companyId) {
			this.s_companyId = s_companyId;
		}

		public void setApplyId(int applyId) {
			this.applyId = applyId;
		}

		public void setS_formDemand(String s_formDemand) {
			this.s_formDemand = s_formDemand;
		}

		public void setS_createUesr(String s_createUesr) {
			this.s_createUesr = s_createUesr;
		}

		public void setD_applicationDate(String d_applicationDate) {
			this.d_applicationDate = d_applicationDate;
		}

		public void setN_checkUserId(String n_checkUserId) {
			this.n_checkUserId = n_checkUserId;
		}

		public void setS_image(String s_image) {
			this.s_image = s_image;
		}

		public void setN_applyId(int n_applyId) {
			this.n_applyId = n_applyId;
		}

		public void setS_color_mark(String s_color_mark) {
			this.s_color_mark = s_color_mark;
		}

		public void setS_userName(String s_userName) {
			this.s_userName = s_userName;
		}

		public void setN_enterId(String n_enterId) {
			this.n_enterId = n_enterId;
		}

		public void setS_checkUserEmpId(String s_checkUserEmpId) {
			this.s_checkUserEmpId = s_checkUserEmpId;
		}

		public void setC_checkUserType(String c_checkUserType) {
			this.c_checkUserType = c_checkUserType;
		}

		public void setReDate(String ReDate) {
			this.ReDate = ReDate;
		}

		public void setN_formNo(int n_formNo) {
			this.n_formNo = n_formNo;
		}

		public void setS_formDesc(String s_formDesc) {
			this.s_formDesc = s_formDesc;
		}

		public void setS_applyCompanyId(String s_applyCompanyId) {
			this.s_applyCompanyId = s_applyCompanyId;
		}

		public void setN_id(int n_id) {
			this.n_id = n_id;
		}

		public void setC_checkType(String c_checkType) {
			this.c_checkType = c_checkType;
		}

		public void setS_formName(String s_formName) {
			this.s_formName = s_formName;
		}

		public void setN_formTypeId(int n_formTypeId) {
			this.n_formTypeId = n_formTypeId;
		}

		public void setC_isEnable(String c_isEnable) {
			this.c_isEnable = c_isEnable;
		}

		public void setS_applyEmpId(String s_applyEmpId) {
			this.s_applyEmpId = s_applyEmpId;
		}

		public void setN_recordId(int n_recordId) {
			this.n_recordId = n_recordId;
		}

		public void setN_formId(int n_formId) {
			this.n_formId = n_formId;
		}

		public void setN_arrangeOrder(int n_arrangeOrder) {
			this.n_arrangeOrder = n_arrangeOrder;
		}

		public void setC_formStatus(String c_formStatus) {
			this.c_formStatus = c_formStatus;
		}

		public void setN_typeId(int n_typeId) {
			this.n_typeId = n_typeId;
		}

		public void setC_isBasicCompany(String c_isBasicCompany) {
			this.c_isBasicCompany = c_isBasicCompany;
		}

		public String getUser_Name() {
			return this.User_Name;
		}

		public String getD_createDate() {
			return this.d_createDate;
		}

		public String getC_isReaded() {
			return this.c_isReaded;
		}

		public String getD_checkStartDate() {
			return this.d_checkStartDate;
		}

		public int getN_checkOrder() {
			return this.n_checkOrder;
		}

		public String getS_applicant() {
			return this.s_applicant;
		}

		public String getS_companyId() {
			return this.s_companyId;
		}

		public int getApplyId() {
			return this.applyId;
		}

		public String getS_formDemand() {
			return this.s_formDemand;
		}

		public String getS_createUesr() {
			return this.s_createUesr;
		}

		public String getD_applicationDate() {
			return this.d_applicationDate;
		}

		public String getN_checkUserId() {
			return this.n_checkUserId;
		}

		public String getS_image() {
			return this.s_image;
		}

		public int getN_applyId() {
			return this.n_applyId;
		}

		public String getS_color_mark() {
			return this.s_color_mark;
		}

		public String getS_userName() {
			return this.s_userName;
		}

		public String getN_enterId() {
			return this.n_enterId;
		}

		public String getS_checkUserEmpId() {
			return this.s_checkUserEmpId;
		}

		public String getC_checkUserType() {
			return this.c_checkUserType;
		}

		public String getReDate() {
			return this.ReDate;
		}

		public int getN_formNo() {
			return this.n_formNo;
		}

		public String getS_formDesc() {
			return this.s_formDesc;
		}

		public String getS_applyCompanyId() {
			return this.s_applyCompanyId;
		}

		public int getN_id() {
			return this.n_id;
		}

		public String getC_checkType() {
			return this.c_checkType;
		}

		public String getS_formName() {
			return this.s_formName;
		}

		public int getN_formTypeId() {
			return this.n_formTypeId;
		}

		public String getC_isEnable() {
			return this.c_isEnable;
		}

		public String getS_applyEmpId() {
			return this.s_applyEmpId;
		}

		public int getN_recordId() {
			return this.n_recordId;
		}

		public int getN_formId() {
			return this.n_formId;
		}

		public int getN_arrangeOrder() {
			return this.n_arrangeOrder;
		}

		public String getC_formStatus() {
			return this.c_formStatus;
		}

		public int getN_typeId() {
			return this.n_typeId;
		}

		public String getC_isBasicCompany() {
			return this.c_isBasicCompany;
		}
	}
}
