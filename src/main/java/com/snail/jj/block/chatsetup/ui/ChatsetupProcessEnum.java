package com.snail.jj.block.chatsetup.ui;

/**
 * The meaning of each value is given in its inline comment.
 */
public enum ChatsetupProcessEnum {
	
	NONE,			//普通增减人员
	SINGLETOGROUP,	//个人
	GROUPTOGROUP;	//把群建成群
}
