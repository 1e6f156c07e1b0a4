/*
 * Plain mutable holder for one member entry. It holds a display name, a userId that the comments
 * use to tell members apart, an image resource id, an int function code meant to be DELETE or ADD,
 * and boolean flags. There is no logic beyond the getters and setters.
 */
package com.snail.jj.block.chatsetup.ui;

public class HeadMemParam {
	//删除
	public final static int DELETE = 1;
	//添加
	public final static int ADD = 2;
	
	private String mName;
	//用userid来区分成员
	private String userId;
	private boolean isSingleChat; 
	private boolean isOtherMember;
	/**
	 * Defaults to 0, which matches neither DELETE nor ADD until setFuction is called.
	 */
	private int fuction;
	private int headimg_resid;
	private boolean isMainMember;
	private boolean isCanDelete;
	private boolean isMemFuc;
	/**
	 * Read and written through isSpeakingFuc and setIsSpeakingFuc rather than accessors named
	 * after the field.
	 */
	private boolean isSpeaking;
	
	
	
	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}
	
	

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSingleChat() {
		return isSingleChat;
	}

	public void setIsSingleChat(boolean isSingleChat) {
		this.isSingleChat = isSingleChat;
	}
	
	
	public boolean isOtherMember() {
		return isOtherMember;
	}

	public void setIsOtherMember(boolean isOtherMember) {
		this.isOtherMember = isOtherMember;
	}

	/**
	 * 成员功能(ADD 或 DELETE)
	 */
	public int getFuction() {
		return fuction;
	}

	public void setFuction(int fuction) {
		this.fuction = fuction;
	}

	/**
	 * 头像资源id
	 */
	public int getHeadimg_resid() {
		return headimg_resid;
	}

	public void setHeadimg_resid(int headimg_resid) {
		this.headimg_resid = headimg_resid;
	}

	public boolean isMainMember() {
		return isMainMember;
	}

	public void setIsMainMember(boolean isMainMember) {
		this.isMainMember = isMainMember;
	}

	public boolean isCanDelete() {
		return isCanDelete;
	}

	public void setIsCanDelete(boolean isCanDelete) {
		this.isCanDelete = isCanDelete;
	}

	/**
	 * 参代表有成员功能
	 */
	public boolean isMemFuc() {
		return isMemFuc;
	}

	public void setIsMemFuc(boolean isMemFuc) {
		this.isMemFuc = isMemFuc;
	}

	public boolean isSpeakingFuc() {
		return isSpeaking;
	}

	public void setIsSpeakingFuc(boolean isSpeaking) {
		this.isSpeaking = isSpeaking;
	}

}
