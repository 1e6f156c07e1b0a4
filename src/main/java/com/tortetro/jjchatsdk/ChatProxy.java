package com.tortetro.jjchatsdk;

import android.content.Context;

/**
 * 
 * @description ChatSDKAndroid接口定义类
 */
public class ChatProxy
{
	//日志级别
	public static final int ELogLevelDebug = 0;
	/**
	 * These four values are the 0-3 range that SetLogLevel and Trace take; GetLogLevel returns one
	 * of them.
	 */
	public static final int ELogLevelInfo = 1;
	public static final int ELogLevelWarn = 2;
	public static final int ELogLevelError = 3;
	
	
	/**
	 * Passed through to the native SDK as ChatType. The numbers are shared with it, so they must
	 * not be renumbered.
	 */
	public static final int EMsgTypeNotGroup 	= 0;//非群聊消息
	public static final int EMsgTypeGroup 		= 1;//群聊消息
	public static final int EMsgTypeServiceGroup 		= 2;//客服群聊消息
	public static final int EMsgTypeSeriviceNotGroup 		= 3;//客服非群聊消息
	
	
	//ePR 消息推送类型
	public static final int EChatTypeText          = 0;//文本消息, Title = "$emoj",Url = NULL,index = DataLen
	/**
	 * The iChatType of a pushed TChatMsg is compared against these values.
	 */
	public static final int EChatTypeVoice         = 1;//语音消息, Title = 语音消息标题,Url = 下载地址（第一个必带），其它 Url+UrlEx下载地址（第一个必带）
	public static final int EChatTypeVideo         = 2;//视频消息, Title = 视频消息标题,Url = 下载地址（第一个必带），其它 Url+UrlEx下载地址（第一个必带）
	public static final int EChatTypeFile          = 3;//文件消息, Title = 文件消息标题,Url = 下载地址（第一个必带），其它 Url+UrlEx下载地址（第一个必带）
	public static final int EChatTypeImage         = 4;//图片消息, Url = 下载地址,Title = 文件名 = Title+随机字符串，服务器已打混淆报文
	public static final int EChatTypeNews          = 5;//图文混排消息, Title = 标题,Thumb = 图片URL，Url = 点击对应载入Html地址,内容在TContent
	public static final int EChatTypeMeeting       = 6;//会议消息, Title = 消息标题,Thumb = 会议uuid(不能倍修改)，内容在TContent
	public static final int EChatTypeHtml          = 7;//网页消息, Title = 网页Url
	public static final int EChatTypeReadMsg       = 8; //读列表信息
	public static final int EChatTypeClearType     = 9; //点对点消息清除
	public static final int EChatTypeService       = 10;//客服消息

	public static final int EChatTypeSystem       = 20;//系统消息，UI界面不显示，只有私聊才有。同时MsgId会被消息接收返回
	
	//e 网络状态
	public static final int ENetStatusIdle 			= 0;
	public static final int ENetStatusConnecting 	= 1;
	public static final int ENetStatusConnected 	= 2;
	public static final int ENetStatusTimeout 		= 3;
	public static final int ENetStatusShutDown  	= 4;
	public static final int ENetStatusKickout 		= 5;

	public static final int EUserStatusNone 		= 0;
	public static final int EUserStatusOnline 		= 1;
	
	public static final int EGetUserStatus = 7;
	
	//各个平台类型
	public static final String SourceAndroid = "Android";
	public static final String SourcePC = "PC";
	public static final String SourceIOS = "IOS";
	public static final String SourceWeb = "Web";
	public static final String SourceWinPhone = "WinPhone";
	
	
	//数据接口
	static ChatProxy sInstance = new ChatProxy();
	private IChatObserver mObserver = null;
	private ChatProxy() {}
	
	public static ChatProxy GetInstance()
	{
		return sInstance;
	}
	
	/**
	 * Null is accepted; callbacks then only log and drop their events. Register before Login so
	 * OnLoginResult is not lost.
	 */
	public void SetObserver(IChatObserver Observer)
	{
		mObserver = Observer;
	}
	
	public IChatObserver GetObserver()
	{
		return mObserver;
	}
	
	/**
	 * 初始化
	 *
	 * @param pServerAddr 		x.x.x.x格式服务器地址
	 * @param ServerPort IM 连接服务器的端口
	 * @param pTUserToken 服务器通知的字段保存到配置文件
	 * @param psmsUrl 短信发送的url
	 * @return 调用完成后，要判断返回值，非0就是错误
	 */
	public int Init(String pServerAddr,int ServerPort,String pTUserToken,String psmsUrl)
	{
		// Every method here forwards straight to ChatHandler; a non-zero or negative result is a
		// failure.
		return ChatHandler.Init(pServerAddr,ServerPort,pTUserToken,psmsUrl);
	}
	
	/**
	 * 设置连接超时参数
	 * @param Timeout 设置超时时间
	 * @param Retry 超时重试次数
	 * @param KeepAlive 保活间隔秒数
	 * @param MaxMsgLen 普通消息数据最大长度
	 * @return 调用完成后，要判断返回值，非0就是错误
	 * 
	 */
	public int SetTimeout(int Timeout,int Retry,int KeepAlive,int MaxMsgLen)
	{
		return ChatHandler.SetTimeout(Timeout,Retry,KeepAlive,MaxMsgLen);
	}
	
	/**
	 * 得到本地绑定的端口
	 * 
	 * @return 返回0或者负数
	 */
	public int GetBindPort()
	{
		return ChatHandler.GetBindPort();
	}
	
	/**
	 * 得到SDK-服务器连接状况 
	 * @return int 返回0或者负数 表示网络错误
	 */
	public int GetNetStatus()
	{
		return ChatHandler.GetNetStatus();
	}
	
	/**
	 * 设置用户自定义的资料
	 * @param pUserId 用户id
	 * @param pUserName 用户昵称
	 * @param pIcon 用户自定义头像
	 * @param pSource platform:平台，即Android，iPhone，Pc，Web等 sAppver:版本信息
	 * @param pTag IM推送通知的token
	 * 
	 * @return 调用完成后，要判断返回值，非0就是错误
	 */
	public int SetUserInfo(String pUserId,String pUserName,String pIcon,String pSource,String pTag)
	{
		return ChatHandler.SetUserInfo(pUserId,pUserName,pIcon,pSource,pTag);
	}
	
	//运行类接口
	/**
	 * 登录到IM 服务器
	 * @param pUserId 用户ID
	 * @param AppKey 应用key
	 * @param ChatType EMsgTypeNotGroup->不用群聊信息，EMsgTypeGroup-(如果是1那么群聊信息会一起传递过来)
	 * @return 调用完成后，要判断返回值，非0就是错误
	 */
	public int Login(String pUserId,final String AppKey,final String pSource,int ProxyType,int ChatType)
	{
		// Returns once the request is made. The server's answer comes through OnLoginResult.
		return ChatHandler.Login(pUserId,AppKey,pSource,ProxyType,ChatType);
	}
	
	
	/**
	 * 登录服务器登出
	 * @param scale
	 * @return 调用完成后，要判断返回值，非0就是错误
	 */
	public int Logout(boolean scale)
	{
		// scale is forwarded as the native UnInit flag.
		return ChatHandler.Logout(scale);
	}
	
	/**
	 * 内部调用，返回stop事件
	 * @return 调用完成后，要判断返回值，非0就是错误
	 */
	public int Stop()
	{
		return ChatHandler.Stop();
	}
	
	/**
	 * 释放消息进程
	 */
	public void Exit()
	{
		ChatHandler.Exit();
	}
	
	
	/**
	 * 发送普通消息，一个接收者
	 * @param pFrom  	发送者
	 * @param pTo  		接收者
	 * @param Type	0文本消息；1语音；2视频消息；3文件类消息
	 * @param ChatType  EMsgTypeNotGroup为私聊，EMsgTypeGroup为群聊
	 * @param pTitle 	消息标题
	 * @param pUrl 		消息下载地址，多个用|隔开
	 * @param AudioLen  语音时长(秒)
	 * @param pContent  文本消息的长文本
	 * @return 调用完成后，要判断返回值，非0就是错误
	 */
	public int MakeMessage(String pFrom,String pTo,int Type,int ChatType,String pTitle,String pUrl,int AudioLen,int UserDataLen,String pContent)
	{
		return ChatHandler.MakeMessage(pFrom,pTo,Type,ChatType,pTitle,pUrl,AudioLen,UserDataLen,pContent);
	}
	
	/**
	 * 接收消息后回执
	 * @param pMsgId 需要应答消息的ID
	 * PushValue 为非0需要回复
	 * @return int 调用完成后，要判断返回值，非0就是错误
	 */
	public int MessageACK(String pMsgId)
	{
		return ChatHandler.MessageACK(pMsgId);
	}
	
	/**
	 * 接收消息后离线回执
	 * @param val 需要回复消息的ID
	 * @param len 长度
	 * @return int 调用完成后，要判断返回值，非0就是错误
	 * 
	 */
	public int OffMsgAck(long[] val,int len)
	{
		// len travels beside val rather than being taken from val.length.
		return ChatHandler.OffMsgAck(val,len);
	}
	
	/**
	 * 设置消息为已读，同时通知服务器，其它同一帐号的设备也设为已读
	 * @param pMsgId 需要应答消息的ID
	 * PushValue 为非0需要回复
	 * @param ChatType 设置消息已读
	 * @return int 调用完成后，要判断返回值，非0就是错误
	 */
	public int MessageReaded(String pMsgId,boolean ChatType)
	{
		return ChatHandler.MessageReaded(pMsgId,ChatType);
	}
	
	/**
	 * 查看消息阅读回执信息
	 * @param pList 所在组聊天，私聊使用pTo,群聊使用pFrom
	 * @description 返回消息已阅消息，其中消息ID为负数，则所有消息都是阅读了
	 * 
	 * @return int 调用完成后，要判断返回值，非0就是错误，返回= iMsgCount
	 */
	public int GetReadMsgTick(TReadTickItem[] pList,int iCount)
	{
		// A negative message ID in the result marks all messages as read.
		return ChatHandler.GetReadMsgTick(pList,iCount);
	}
	
	
	/**
	 * 创建群组，群组创建成功服务器会消息推送消息推送
	 * @param Users 待加入用户列表
	 * @param pGroupName 群名字没有就是用户ID
	 * @return 负数错误
	 */
	public int MakeGroup(String pFrom,String[] Users,int len,String pGroupName)
	{
		return ChatHandler.MakeGroup(pFrom,Users,len,pGroupName);
	}
	
	/**
	 * 添加群用户 只能是群主才能添加用户，否返回失败
	 * @param pGroup 群ID
	 * @param Users 待加入用户列表
	 * @return 负数错误
	 */
	public int AddGroupUser(String pGroup,String[] Users,int len)
	{
		return ChatHandler.AddGroupUser(pGroup,Users,len);
	}
	
	/**
	 * 删除群用户 只能是群主才能删除用户，否返回失败
	 * @param pGroup 群ID
	 * @param Users 待删除用户列表
	 * @return 负数错误
	 */
	public int DelGroupUser(String pGroup,String[] Users,int len)
	{
		return ChatHandler.DelGroupUser(pGroup,Users,len);
	}
	
	/**
	 * 群主传让，只能原先群的群主修改信息，否者返回错误
	 * @param pGroup 群ID
	 * @param pNewOwner 新的用户
	 * @return 负数错误
	 */
	public int PassGroupOwner(String pGroup,String pNewOwner)
	{
		return ChatHandler.PassGroupOwner(pGroup,pNewOwner);
	}
	
	/**
	 * 修改群名称
	 * @param pGroup 群ID
	 * @param pAlias 新的 名称
	 * @return 负数错误
	 */
	public int ModGroupName(String pGroup,String pAlias)
	{
		return ChatHandler.ModGroupName(pGroup,pAlias);
	}
	
	/**
	 * 查看群组信息 成功使用 OnGetGroupResult返回信息
	 * @param pGroup 群ID
	 * @return 负数错误
	 */
	public int QueryGroupShot(String pGroup)
	{
		return ChatHandler.QueryGroupShot(pGroup);
	}
	
	/**
	 * 退出群
	 * @param pGroupId 群ID
	 * @return 负数错误
	 */
	public int QuitGroup(String pGroupId)
	{
		return ChatHandler.QuitGroup(pGroupId);
	}
	
	/**
	 * 查询群禁言列表，成功使用 OnQueryShutupResult返回信息
	 * @param pGroupId 群ID
	 * @return 负数错误
	 */
	public int QueryGroupShutup(String pGroupId)
	{
		return ChatHandler.QueryGroupShutup(pGroupId);
	}
	
	/**
	 * 设置群禁言
	 * @param pGroup 群ID
	 * @param pUser 用户id
	 * @param iMinutes 禁言的时间
	 * @return 负数错误
	 */
	public int ShutupGroupUser(String pGroup,String pUser,int iMinutes,long PushValue)
	{
		// Under the observer contract, a result of 0 minutes means lifted and an empty user means
		// the whole group.
		return ChatHandler.ShutupGroupUser(pGroup,pUser,iMinutes,PushValue);
	}
	
	/**
     * 查询群组成员在线状态
     * @param pUserId 用户ID
     * @param iCount
     *  Profile 第一位0-1标记 1是在线状态，0是获取资料 
     * @description 通过 OnGetUserStatusResult 返回
     * @return 负数错误
     */
	public int GetUserStatus(String[] pUserId,int iCount)
	{
		return ChatHandler.GetUserStatus(pUserId,iCount);
	}
	
	/**
	 * 设置或更新Pns绑定信息
	 *
	 * @return 负数错误
	 */
	public int ReportBindAddr()
	{
		return ChatHandler.ReportBindAddr();
	}
	
	/**
	 * 设置或更新直播间信息
	 * @param pInfo 房间信息
	 * @param Online Start/End true/false
	 */
	public int ReportRoom(String pRoom,String pInfo,boolean Online)
	{
		return ChatHandler.ReportRoom(pRoom,pInfo,Online);
	}

	/*直播房间查询*/
	/**
	 * 直播房间查询返回 OnRoomQueryResult
	 * @param pRoom 房间ID
	 */
	public int QueryRoom(String pRoom)
	{
		return ChatHandler.QueryRoom(pRoom);
	}
	
	//文件传送
	/**
	 * 文件转移
	 * @param pTo 发送对方ID
	 * @param pFrom 自己ID
	 * @param pUniqueName 文件名
	 * @param Send true/false 发送/接收
	 */
	public int FileTransferAccept(String pTo,String pFrom,String pUniqueName,boolean Send)
	{
		return ChatHandler.FileTransferAccept(pTo,pFrom,pUniqueName,Send);
	}
	
	/**
	 * 文件转移
	 * @param pTo 发送对方ID
	 * @param pFrom 自己ID
	 * @param pUniqueName 文件名
	 * @param Recv true/false 发送/接收
	 */
	public int FileTransferRefuse(String pTo,String pFrom,String pUniqueName,boolean Recv)
	{
		return ChatHandler.FileTransferRefuse(pTo,pFrom,pUniqueName,Recv);
	}
	
	/**
	 * 取消文件转移
	 * @param pTo 发送对方ID
	 * @param pFrom 自己ID
	 * @param pUniqueName 文件名
	 * @param Recv true/false 发送/接收
	 */
	public int FileTransferCancel(String pTo,String pFrom,String pUniqueName,boolean Recv)
	{
		return ChatHandler.FileTransferCancel(pTo,pFrom,pUniqueName,Recv);
	}
	
	/**
	 * 设置log输出级别
	 * @param AudioLen 0-3 ->debug,info,warm,error;
	 */
	public void SetLogLevel(int AudioLen)
	{
		ChatHandler.SetLogLevel(AudioLen);
	}
	
	/**
	 * 获取log输出级别
	 * @return ELogLevelDebug 0, ELogLevelInfo 1,
	 * ELogLevelWarn 2, ELogLevelError 3
	 */
	public int GetLogLevel()
	{
		return ChatHandler.GetLogLevel();
	}

	/**
	 * LOG输出内容，空文本不输出
	 * @param Level 0-3 ->debug,info,warm,error;
	 */
	public void Trace(String pTxet,int Level)
	{
		// Null and empty text never reach native code; compareTo("") is 0 only for the empty
		// string.
		if (pTxet != null && pTxet.compareTo("") != 0)
		{
			ChatHandler.Trace(pTxet,Level);
		}
	}
	
	/**
	 * 快速ping操作，里面采用多线程，如果输入list有1000以上的任务，那么建议分成多调调用
	 * @return ping结果列表，输入为空时返回null
	 */
	public PingItem[] PingSync(PingItem[] pList,int TaskNumer)
	{
		if (pList != null)
		{
			// An empty list returns null, just like a null list, so callers must check for null
			// rather than for length.
			if (pList.length < 1)
			{
				return null;
			}
			// TaskNumer below 1 becomes 1, so 0 or -3 runs a single task. There is no upper bound
			// here.
			if (TaskNumer < 1)
			{
				TaskNumer = 1;
			}
			// Lists of more than about 1000 entries are best split across several calls.
			return ChatHandler.PingSync(pList,TaskNumer);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * paddingMsg，给msg放入随机字符串，以防报文识别封杀
	 */
	public String paddingMsg(Context context, String pMsg)
	{
		// The output is meant to be reversed with unpaddingMsg.
		return ChatHandler.paddingMsg(context, pMsg);
	}
	
	/**
	 * unpaddingMsg，解开paddingMsg给msg放入的随机字符串
	 */
	public String unpaddingMsg(Context context, String pMsg)
	{
		return ChatHandler.unpaddingMsg(context, pMsg);
	}
	
}
