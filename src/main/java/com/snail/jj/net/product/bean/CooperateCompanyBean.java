/*
 * Wraps flag, code, msg and a List of DataEntity rows. Each row carries two ints and three Strings
 * through plain setters and getters that do no checks. Data is kept by reference and stays null
 * until set.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

/**
 * 合作公司BEAN
 */
public class CooperateCompanyBean {
	private boolean flag;
	private String code;
	private String msg;
	private List<DataEntity> Data;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(List<DataEntity> Data) {
		this.Data = Data;
	}

	public boolean getFlag() {
		return this.flag;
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
	 * Accessors capitalise the first letter of the field, as in setNId for nId. Because the first
	 * two letters of NId, NFormid and SEntername are upper-case, JavaBeans introspection reports
	 * the properties as NId, NFormid and SEntername, not as the lower-case field names.
	 */
	public static class DataEntity {
		private int nId;
		private String sEntername;
		private String sEnteridSource;
		private String sEnteridPartner;
		private int nFormid;

		public void setNId(int nId) {
			this.nId = nId;
		}

		public void setSEntername(String sEntername) {
			this.sEntername = sEntername;
		}

		public void setSEnteridSource(String sEnteridSource) {
			this.sEnteridSource = sEnteridSource;
		}

		public void setSEnteridPartner(String sEnteridPartner) {
			this.sEnteridPartner = sEnteridPartner;
		}

		public void setNFormid(int nFormid) {
			this.nFormid = nFormid;
		}

		public int getNId() {
			return this.nId;
		}

		public String getSEntername() {
			return this.sEntername;
		}

		public String getSEnteridSource() {
			return this.sEnteridSource;
		}

		public String getSEnteridPartner() {
			return this.sEnteridPartner;
		}

		public int getNFormid() {
			return this.nFormid;
		}
	}
}
