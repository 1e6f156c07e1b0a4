package com.tortetro.jjchatsdk;

import android.content.Context;
import android.util.Log;

/**
 * 
 * @description 聊天SDK句柄，不直接提供给应用使用
 */
final class ChatHandler
{
	static {
		// Runs once, on the first use of this class. Every native method below binds to this
		// library, so if it cannot be loaded the class fails to initialise and no call here works.
		System.loadLibrary("jjchatsdk");
	}
	
	//SDK-->Java接口
	
	/**
	 * Java入口初始化
	 * @param wapkey 漫游短信key
	 * @param pServerAddr 服务器IP
	 * @param ServerPort 连接服务器的端口
	 * @return int
	 */
	static native int Init(String pServerAddr,int ServerPort,String pTUserToken,String wapkey);
	
	/**
	 * 设置连接超时参数
	 * @param Timeout 超时时间
	 * @param Retry 超时重试次数
	 * @param KeepAlive 保活间隔秒数
	 * @param MaxMsgLen 普通消息数据最大长度
	 * @return int
	 */
	static native int SetTimeout(int Timeout,int Retry,int KeepAlive,int MaxMsgLen);
	
	/**
	 * 得到本地绑定的本地的IP地址 端口
	 * @return int 返回0或者负数
	 */
	static native int GetBindPort();
	
	/**
	 * 得到SDK-服务器连接状况 
	 * @return int 返回0或者负数 表示网络错误
	 */
	static native int GetNetStatus();
	
	/**
	 * 设置用户自定义的资料
	 * @param pUserId 用户id
	 * @param pUserName 用户昵称
	 * @param pIcon 用户自定义头像
	 * @param pSource platform:平台，即Android，iPhone，Pc，Web等 sAppver:版本信息
	 * @param pTag IM推送通知的token
	 * @return int	调用完成后，要判断返回值，非0就是错误
	 */
	static native int SetUserInfo(String pUserId,String pUserName,String pIcon,String pSource,String pTag);
	
	/**
	 * 登录到IM 服务器
	 * @param pUserId 用户ID
	 * @param AppKey 应用key
	 * @param ChatType EMsgTypeNotGroup->不用群聊信息，EMsgTypeGroup-(如果是1那么群聊信息会一起传递过来)
	 * @return int 服务器登录是异步返回的，通过函数 OnLoginResult() 返回
	 */
	static native int Login(String pUserId,String AppKey,String pSource,int ProxyType,int ChatType);
	
	/**
	 * 登出服务器
	 * @param UnInit dummy不用管
	 * @return int 非0错误
	 */
	static native int Logout(boolean UnInit);
	
	/**
	 * 调用
	 * @return int  return=0,表示成功.=1结束失败
	 */
	static native int Stop();
	
	/**
	 * 释放消息进程
	 */
	static native void Exit();
	
	//调用JAVA接口
	/**
	 * 发消息
	 * @param pFrom 自己的id
	 * @param pTitle 消息类型对应的标题
	 * @param pUrl 消息类型对应的文件下载路径
	 * @param ChatType 聊天的类型，群聊--私聊
	 * @param pContent 长文本消息
	 * @return int 非0错误
	 */
	static native int MakeMessage(String pFrom,String pTo,int Type,int Subtype,String pTitle,String pUrl,int ChatType,int AudioLen,String pContent);
	
	/**
	 * 接收消息后回执
	 * @param pMsgId 需要应答消息的ID
	 * @return int 非0错误
	 */
	static native int MessageACK(String pMsgId);
	
	/**
	 * 接收消息后回执PushValue
	 * @param val 回复消息需要的seq值
	 * @return
	 */
	static native int OffMsgAck(long[] val,int len);
	
	/**
	 * 设置消息为已读，同时通知服务器，其它同一帐号的设备也设为已读
	 * @param pMsgId 需要应答消息的ID
	 * @param ChatType 聊天的类型，群聊--私聊
	 * @return int 非0错误
	 */
	static native int MessageReaded(String pMsgId,boolean ChatType);
	
	/**
	 * 查看消息阅读回执信息
	 * @param pMsgId 所在组聊天，私聊使用pTo,群聊使用pFrom
	 * @param iCount
	 * @return 负数错误，返回的是术语个数
	 */
	static native int GetReadMsgTick(TReadTickItem[] pMsgId,int iCount);
	
	/**
	 * 创建群组
	 * @param Users 待加入用户列表
	 * @return 负数错误，返回的是术语个数
	 */
	static native int MakeGroup(String pUserId,String[] Users,int len,String pUserName);
	
	/**
	 * 添加群用户 只能是群主才能添加用户，否返回失败
	 * @param pGroupId 群ID
	 * @param Users 待加入用户列表
	 * @return 负数错误，返回的是术语个数
	 */
	static native int AddGroupUser(String pGroupId,String[] Users,int len);
	
	/**
	 * 删除群用户 只能是群主才能删除用户，否返回失败
	 * @param pGroupId 群ID
	 * @param Users 待删除用户列表
	 * @return 负数错误，返回的是术语个数
	 */
	static native int DelGroupUser(String pGroupId,String[] Users,int len);
	
	/**
	 * 群主传让，只能原先群的群主修改信息，否者返回错误
	 * @param pGroupId 群ID
	 * @param UserId 新的用户
	 * @return 负数错误，返回的是术语个数
	 */
	static native int PassGroupOwner(String pGroupId,String UserId);
	
	/**
	 * 修改群名称
	 * @param pGroupId 群ID
	 * @param GroupName 新的 名称
	 * @return 负数错误，返回的是术语个数
	 */
	static native int ModGroupName(String pGroupId,String GroupName);
	
	/**
	 * 查看群组信息
	 * @param pGroupId 群ID
	 * @return 负数错误，返回的是术语个数
	 */
	static native int QueryGroupShot(String pGroupId);
	
	/**
	 * 退出群
	 * @param pGroupId 群ID
	 * @return 负数错误，返回的是术语个数
	 */
	static native int QuitGroup(String pGroupId);
	
	/**
	 * 查询群组禁言列表
	 * @param pGroupId 群ID
	 * @description 通过OnQueryShutupResult 返回
	 * @return 负数错误，返回的是术语个数
	 */
	static native int QueryGroupShutup(String pGroupId);
	
	/**
	 * 设置群组禁言
	 * @param pGroupId 群ID
	 * @param UserId 用户id
	 * @param iMinutes 禁言的时间
	 * @return 负数错误，返回的是术语个数
	 */
	static native int ShutupGroupUser(String pGroupId,String UserId,int iMinutes,long PushValue);
	
	/**
	 * 查询群组成员在线状态
	 * @param pUserId 用户ID
	 * @param Length
	 * 	Profile 第一位0-1标记 1是在线状态，0是获取资料 
	 * @description 通过 OnGetUserStatusResult 返回
	 * @return 负数错误，返回的是术语个数
	 */
	static native int GetUserStatus(String[] pUserId,int Length);
	
	/**
	 * 设置或更新Pns绑定信息
	 *
	 * @return 负数错误，返回的是术语个数
	 */
	static native int ReportBindAddr();
	
	/**
	 * 设置或更新直播间信息
	 * @param pRoomInfo 房间信息
	 * @param Start/End true/false
	 */
	static native int ReportRoom(String pRoomId,String pRoomInfo,boolean Start);

	/*直播房间查询*/
	/**
	 * 直播房间查询返回 OnRoomQueryResult
	 * @param pRoomId 房间ID
	 */
	static native int QueryRoom(String pRoomId);
	
	/**
	 * 文件转移
	 * @param pFrom 自己ID
	 * @param pTo 发送对方ID
	 * @param pUniqueName 文件名
	 * @param Send true/false 发送/接收
	 */
	static native int FileTransferAccept(String pFrom,String pTo,String pUniqueName,boolean Send);
	
	/**
	 * 文件转移
	 * @param pFrom 自己ID
	 * @param pTo 发送对方ID
	 * @param pUniqueName 文件名
	 * @param Recv true/false 发送/接收
	 */
	static native int FileTransferRefuse(String pFrom,String pTo,String pUniqueName,boolean Recv);
	
	/**
	 * 取消文件转移
	 * @param pFrom 自己ID
	 * @param pTo 发送对方ID
	 * @param pUniqueName 文件名
	 * @param Recv true/false 发送/接收
	 */
	static native int FileTransferCancel(String pFrom,String pTo,String pUniqueName,boolean Recv);
	
	/**
	 * 设置LOG输出级别
	 * @param AudioLen 0-3 ->debug,info,warm,error;
	 */
	static native void SetLogLevel(int AudioLen);
	
	/**
	 * 获取LOG输出级别
	 */
	static native int GetLogLevel();

	/**
	 * LOG输出内容
	 * @param Level 0-3 ->debug,info,warm,error;
	 */
	static native void Trace(String pText,int Level);
	
	/**
	 * 快速ping操作，里面采用多线程，如果输入list有1000以上的任务，那么建议分成多调调用
	 * @return ping结果列表
	 */
	static native PingItem[] PingSync(PingItem[] pList,int TaskNumer);

	/**
	 * paddingMsg，给msg放入随机字符串，以防报文识别封杀
	 */
	static native String paddingMsg(Context context, String pMsg);

	/**
	 * unpaddingMsg，解开paddingMsg给msg放入的随机字符串
	 */
	static native String unpaddingMsg(Context context, String pMsg);

	/*JAVA GLUE CODE*/
	/**
	 * Login成功后的网络状态通知
	 * @param iStatus 网络状态
	 */
	static void ReportNetStatus(int iStatus)
	{
		// Entered from the native side. Keep the name, the static modifier and the parameter types
		// exactly as they are, or the native library can no longer find it; the same holds for
		// every callback below.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  // The observer is looked up again on every event, so an observer set or replaced with
		  // ChatProxy.SetObserver takes effect from the next callback on.
		  obs.ReportNetStatus(iStatus);
		}
		else
		{
			// With no observer the event is only logged and then dropped. Nothing is queued, so an
			// observer set late misses everything reported before it.
			Log.i("JJChatSdkJar", "OnNetStatus IChatObserver is null");
		}
	}
	
	/**
	 * 登录服务器返回观察者
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 */
	static void OnLoginResult(int ErrCode)
	{
		// Login returns before the server answers. This callback carries the real outcome, and
		// other SDK calls should wait for a success code here.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnLoginResult(ErrCode);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnLoginRet IChatObserver is null");
		}
	}
	/**
	 * 接收用户消息回调回执
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pMsgId 消息的id
	 * @param PushValue 消息序列号
	 * @param MessageTick 消息的time_t时间
	 */
	static void OnMakeMsgResult(int ErrCode,String pMsgId,long MessageTick,long PushValue)
	{
		// ErrCode 0 only means the message left this client, not that it was delivered.
		// MessageTick and PushValue go on in the order the observer declares them.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnMakeMsgResult(ErrCode,pMsgId,MessageTick,PushValue);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnMakeMsgResult IChatObserver is null");
		}
	}
	/**
	 * 消息阅读回执回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pMsgId 消息的id
	 * @param ChatType 群聊
	 * @param MsgTick 消息的超时时间
	 */
	static void OnReportMsgTick(int ErrCode,String pMsgId,boolean ChatType,long MsgTick)
	{
		// A negative MsgTick is forwarded unchanged; under the observer contract it means the
		// message has already been read.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnReportMsgTick(ErrCode,pMsgId,ChatType,MsgTick);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnReportMsgTick IChatObserver is null");
		}
	}
	/**
	 * 获取消息阅读信息信息回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pTickItem 消息标记的指针
	 * @param iCount 消息的个数
	 */
	static void OnGetReadMsgTickList(int ErrCode,TReadTickItem[] pTickItem,int iCount)
	{
		// iCount travels beside the array rather than being taken from its length, so both are
		// passed on exactly as received.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnGetReadMsgTickList(ErrCode,pTickItem,iCount);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnGetReadMsgTickList IChatObserver is null");
		}
	}
	/**
	 * 创建群组回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pFrom ID
	 */
	static void OnMakeGroupResult(int ErrCode,String pFrom)
	{
		// pFrom here is the group ID; the observer receives it in its pGroupId slot.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnMakeGroupResult(ErrCode,pFrom);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnMakeGroupResult IChatObserver is null");
		}
	}
	/**
	 * 添加群成员回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pGroupId ID
	 */
	static void OnAddGroupUserResult(int ErrCode,String pGroupId)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnAddGroupUserResult(ErrCode,pGroupId);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnAddGroupUserResult IChatObserver is null");
		}
	}
	/**
	 * 删除群成员回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pGroupId ID
	 */
	static void OnDelGroupUserResult(int ErrCode,String pGroupId,String[] pUserList,int iCount)
	{
		// The deleted-user list and its count are forwarded together, as with the other array
		// callbacks.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnDelGroupUserResult(ErrCode,pGroupId,pUserList,iCount);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnDelGroupUserResult IChatObserver is null");
		}
	}
	/**
	 * 退出群成员回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pFrom ID
	 */
	static void OnQuitGroupResult(int ErrCode,String pFrom)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnQuitGroupResult(ErrCode,pFrom);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnQuitGroupResult IChatObserver is null");
		}
	}
	/**
	 * 查询群成员列表回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param GItem 回调结构体
	 * @param Users 用户信息
	 * @param Len Users长度|0.长度不能超过一页
	 */
	static void OnGetGroupResult(int ErrCode,TGroupItem GItem,String[] Users,int Len)
	{
		// Len may be 0, and the user list covers at most one page, so a large group's members need
		// not all appear in one call.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnGetGroupResult(ErrCode,GItem,Users,Len);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnGetGroupResult IChatObserver is null");
		}
	}
	
	/**
	 * 修改群名称回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pGroupId 群ID
	 * @param pName  群名称
	 */
	static void OnModGroupNameResult(int ErrCode,String pGroupId,String pName)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnModGroupNameResult(ErrCode,pGroupId,pName);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnModGroupNameResult IChatObserver is null");
		}
	}
	
	/**
	 * 传让群拥有者回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pGroupId 群ID
	 * @param pOwer  群主名
	 */
	static void OnPassGroupResult(int ErrCode,String pGroupId,String pOwer)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnPassGroupResult(ErrCode,pGroupId,pOwer);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnPassGroupResult IChatObserver is null");
		}
	}
	
	
	/**
	 * 设置群禁言回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pGroupId 群ID
	 * @param pUser  用户
	 * @param Minutes 禁言时间
	 */
	static void OnShutupResult(int ErrCode,String pGroupId,String pUser,int Minutes)
	{
		// Minutes goes through as-is. The observer contract reads 0 as unbanned, below 0 as a
		// query, and an empty user as the whole group.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnShutupResult(ErrCode,pGroupId,pUser,Minutes);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnShutupResult IChatObserver is null");
		}
	}
	
	/**
	 * 查询禁言用户回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pGroupId 群ID
	 * @param pItem 禁言信息
	 * @param iCount  数量
	 */
	static void OnQueryShutupResult(int ErrCode,String pGroupId,TQuietedUser[] pItem,int iCount)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnQueryShutupResult(ErrCode,pGroupId,pItem,iCount);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnQueryShutupResult IChatObserver is null");
		}
	}
	
	/**
	 * 查询用户状态回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 * @param pUser 用户信息
	 * @param iCount  数量
	 */
	static void OnGetUserStatusResult(int ErrCode,TUserInfo[] pUser,int iCount)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnGetUserStatusResult(ErrCode,pUser,iCount);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnGetUserStatusResult IChatObserver is null");
		}
	}
	
	/**
	 * 查询客户端绑定端口
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 */
	static void OnReportBindResult(int ErrCode,int iPort)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnReportBindResult(ErrCode,iPort);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnReportBindResult IChatObserver is null");
		}
	}
	
	/**
	 * Result of a binding query; pTag and pAlias are passed in this order.
	 */
	static void OnQueryBindResult(int ErrCode,String pTag,String pAlias)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnQueryBindResult(ErrCode,pTag,pAlias);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnQueryBindResult IChatObserver is null");
		}
	}
	
	/**
	 * 直播Token 回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 */
	static void OnTokenRtmpResult(int ErrCode,String pToken,String pUrl)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnTokenRtmpResult(ErrCode,pToken,pUrl);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnTokenRtmpResult IChatObserver is null");
		}
	}
	
	/**
	 * 直播房间注册 or 反注册，返回回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 */
	static void OnRoomReportResult(int ErrCode,String pRoomId,boolean Start)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnRoomReportResult(ErrCode,pRoomId,Start);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnTokenRtmpResult IChatObserver is null");
		}
	}
	
	
	/**
	 * 直播房间查询回调
	 * @param ErrCode 错误码，ECodeNetSucc登录成功，其它返回是登录失败的跟多信息
	 */
	static void OnRoomQueryResult(int ErrCode,String pRoomId,int Online,boolean Subscribe)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnRoomQueryResult(ErrCode,pRoomId,Online,Subscribe);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnTokenRtmpResult IChatObserver is null");
		}
	}
	
	
	/**
	 * 文本消息，语音，视频，图文混排，文件通知传送
	 * @param PMsg 聊天结构体,视频/文件/图片类型的(pContent>1M)，需要判断是否是系统表情(TContent[0]=0)，才能后续操作，否者则是界面显示
	 * @description typedef struct
	 * int MsgType;             < 消息类型，t_EMsgTypeNotGroup (私聊消息),t_EMsgTypeGroup (群聊消息)
	 * int ChatType;            < 聊天消息类型，t_EChatTypeText(文本消息),t_EChatTypeVoice(语音消息),t_EChatTypeVideo(视频消息),t_EChatTypeFile(文件消息)...
	 * unsigned int DataLen;             < 数据长度
		int PlayDuring;           < 语音才有的持续分钟
		long long ChatTick;        < 聊天时间
		char    MsgId[MAX_PEERID];
		char     Source[8];        < 消息发送端 Android or PC 等
		char    Sender[MAX_PEERID];       < 发送者ID
		char    Recver[MAX_PEERID];       < 接收者ID，有可能是群ID(MsgType = t_EMsgTypeGroup) ，也有可能是自己(MsgType = t_EMsgTypeNotGroup)
		char    Title[MAX_PEERID];       < 聊天标题
		char    Thumb[MAX_PEERID];        < 聊天缩略图，文件接收者ID
			char    Url[MAX_PEERIDGEX];        < 聊天图片/语音/视频/，文件传送 下载地址
		char    TContent[0];           < 具体聊天文本消息，有长度限制
	 * @description char*会在接收函数调用完成后自动释放，需要保存时，请复制一份内容作为备份
	 * @eg 
	 * 	EChatTypeText          = 0,//文本消息, Title = "$emoj",Url = NULL,index = TContent[0]->0则是表情,>0则是自定义表情
	 * 	EChatTypeVoice         = 1,//语音消息, Title = 语音消息标题,Url = 下载地址（第一个必带），其它 Url+UrlEx下载地址（第一个必带）
	 * 	EChatTypeVideo         = 2,//视频消息, Title = 视频消息标题,Thumb = 视频临时封面，路径在TContent
	 * 	EChatTypeFile          = 3,//文件消息, Title = 文件消息标题,Thumb = 文件类型，路径在TContent
	 * 	EChatTypeImage         = 4,//图片消息, Url = 下载地址,路径在TContent
	 * 	EChatTypeNews          = 5,//图文混排消息, Title = 标题,Thumb = 图片URL，Url = 点击对应载入Html地址,内容在TContent
	 * 	EChatTypeMeeting       = 6,//会议消息, Title = 消息标题,Thumb = 会议uuid(不能倍修改)，内容在TContent
	 * 	EChatTypeHtml          = 7,//网页消息,(第一个Url字符串必带)TContent[0]=0,其它 Url = url:-->数据接口类型,url:-->数据接口类型
	 *  EChatTypeReadMsg       = 8, //读列表信息已修改到消息中DataLen已修改为Len
	 *  EChatTypeClearType     = 9, //清空服务器点对点消息
	 * 	EChatTypeService       = 10//客服消息,(第一个Url字符串必带)TContent 来源--
	 */
	static void OnPushMsg(TChatMsg PMsg)
	{
		// PMsg is handed over as the same object. Fields such as uDataLen mean different things
		// depending on iChatType.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnPushMsg(PMsg);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnPushMsg IChatObserver is null");
		}
	}
	
	
	/**
	 * 离线消息通知
	 * @param ErrCode 错误码，ECodeNetSucc登陆成功
	 * @param pItem 离线消息
	 * @param iCount 个数
	 */
	static void OnPushOffMsg(int ErrCode,TOffMsgItem[] pItem,int iCount)
	{
		// Offline messages arrive here as a batch. They are acknowledged separately through
		// OffMsgAck with their seq values.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnPushOffMsg(ErrCode,pItem,iCount);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnPushOffMsg IChatObserver is null");
		}
	}
	
	/**
	 * 直播房间参数
	 * @param ErrCode 错误码，ECodeNetSucc登陆成功
	 * @param MsgTick 消息推送时间
	 * @param pFrom ID，如果是房间则是房间ID
	 * @param pRecver ID，如果是房间则是主播名称
	 * @param Start 是开始还是结束标记
	 * @param pUrl 直播地址，判断是否为空，不为 空则在缩略图放封面地址
	 */
	static void OnPushRtmp(int ErrCode,String pFrom,String pRecver,boolean Start,String pUrl,int MsgTick,String pKey,int Online,String Icon,String pReason)
	{
		// Arguments match by position. The observer's iFlags, StartTick, Duraction, Icon, pTitle
		// and pSource receive ErrCode, MsgTick, pKey, Online, Icon and pReason in turn, so keep
		// this order.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnPushRtmp(ErrCode,pFrom,pRecver,Start,pUrl,MsgTick,pKey,Online,Icon,pReason);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnPushRtmp IChatObserver is null");
		}
	}
	
	/**
	 * 创建群组，群组创建成功服务器会消息推送消息推送
	 * @param GItem 群组所有资料，当用户任何修改都会通知并消息推送/所有人都可能收到(对应sType = 0，其它做保留使用)
	 * @param Users 当前列表的用户，创建或者添加成员都是通知这些变更
	 * @param Len 用户长度
	 * @param PushValue 推送值
	 */
	static void OnGroupMade(TGroupItem GItem,String[] Users,int Len,long PushValue)
	{
		// Pushed to members on any change to the group. PushValue is forwarded untouched.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnGroupMade(GItem,Users,Len,PushValue);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnNetStatus IChatObserver is null");
		}
	}
	
	/**
	 * 删除群用户并提示推送
	 * @param pGroupId 群ID
	 * @param pFrom 动作发起者/所有人都可能收到
	 * @param Users 被删除用户
	 * @param Len 用户长度
	 * @param PushValue 推送值
	 */
	static void OnGroupDelUser(String pGroupId,String pFrom,String[] Users,int Len,long PushValue)
	{
		// pFrom is whoever removed the users and may differ from the local user.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnGroupDelUser(pGroupId,pFrom,Users,Len,PushValue);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnGroupDelUser IChatObserver is null");
		}
	}
	
	/**
	 * 群添加用户推送
	 * @param pGroupId 群ID
	 * @param pFrom 动作发起者/所有人都可能收到
	 * @param Users 被添加用户
	 * @param Len 用户长度
	 * @param PushValue 推送值
	 */
	static void OnGroupAddUser(String pGroupId,String pFrom,String[] Users,int Len,long PushValue)
	{
		// pFrom is whoever added the users and may differ from the local user.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnGroupAddUser(pGroupId,pFrom,Users,Len,PushValue);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnGroupAddUser IChatObserver is null");
		}
	}
	
	/**
	 * 群传让提示
	 * @param pGroupId 群ID
	 * @param pFrom 动作发起者/所有人都可能收到
	 * @param pOwner，被传让的用户
	 * @param PushValue 推送值
	 */
	static void OnGroupPasson(String pGroupId,String pFrom,String pOwner,long PushValue)
	{
		// pOwner is the new owner; pFrom is the user who handed ownership over.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnGroupPasson(pGroupId,pFrom,pOwner,PushValue);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnGrouPasson IChatObserver is null");
		}
	}
	
	/**
	 * 修改群名称
	 * @param pGroupId 群ID
	 * @param pFrom 动作发起者/所有人都可能收到
	 * @param pName，新名称
	 * @param PushValue 推送值
	 */
	static void OnGroupNameMod(String pGroupId,String pFrom,String pName,long PushValue)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnGroupNameMod(pGroupId,pFrom,pName,PushValue);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnGroupNameMod IChatObserver is null");
		}
	}
	
	/**
	 * 群禁言推送
	 * @param pGroupId 群ID
	 * @param pSender 动作发起者/所有人都可能收到
	 * @param pItem，禁言信息
	 * @param Len 禁言个数
	 * @param PushValue 推送值
	 */
	static void OnGroupShutup(String pGroupId,String pSender,TQuietedUser[] pItem,int Len,long PushValue)
	{
		// Len counts the entries in pItem and is forwarded beside it.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			  obs.OnGroupShutup(pGroupId,pSender,pItem,Len,PushValue);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnGroupShutup IChatObserver is null");
		}
	}
	
	
	/**
	 * 消息阅读回执推送
	 * @param pTickItem 回执信息
	 * @param iCount 回执信息数量
	 */
	static void OnMsgReadTickList(TReadTickItem[] pTickItem,int iCount)
	{
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
			obs.OnMsgReadTickList(pTickItem,iCount);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnMsgReadTickList IChatObserver is null");
		}
	}
	

	/**
	 * 其它设备登录通知，只有在同一个APPKEY 下生效
	 * @param pFrom 所离线ID
	 * @param pDevice 离线设备标致
	 * @param PushValue 推送值
	 * @param pReason 离线理由
	 */
	static void OnKickout(String pFrom,String pDevice,long PushValue,String pReason)
	{
		// Only sent for logins under the same app key. The session on this device has been
		// displaced, and pReason says why.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnKickout(pFrom,pDevice,PushValue,pReason);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnKickout IChatObserver is null");
		}
	}
	
	/**
	 * 文件文件传送
	 * @param iCount msg.AudioLen值大于0,否则-1
	 * @param pMsgId 所部标志
	 * @param pTo 发送对方
	 * @param pFrom 自己
	 * @param pUniqueName 文件名
	 * @param AudioLen 长度(msg.AudioLen)
	 */
	static void OnFileTransReq(int iCount,String pMsgId,String pTo,String pFrom,String pUniqueName,String pUrl,int AudioLen)
	{
		// iCount is -1 when msg.AudioLen is not above 0. AudioLen carries the file size that the
		// observer names FileSize.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnFileTransReq(iCount,pMsgId,pTo,pFrom,pUniqueName,pUrl,AudioLen);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnFileTransReq IChatObserver is null");
		}
	}
	
	/**
	 * 文件控制
	 * @param pMsgId 所部标志
	 * @param pTo 发送对方
	 * @param pFrom 自己
	 * @param pUniqueName 文件名
	 * @param Sended 是否传送给对方
	 */
	static void OnFileTransCtrl(String pMsgId,String pTo,String pFrom,String pUniqueName,int Sended)
	{
		// Sended carries the control event; the observer contract gives 1 for accepted and 2 for
		// cancelled.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnFileTransCtrl(pMsgId,pTo,pFrom,pUniqueName,Sended);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnFileTransCtrl IChatObserver is null");
		}
	}
	/**
	 * 文件传送状态
	 * @param pUniqueName 文件名
	 * @param Total 总数
	 * @param Done 完成
	 * @param Speed 速度
	 * @param ErrType 传送状态
	 */
	static void OnFileTransProcess(String pUniqueName,int Total,int Done,int Speed,int ErrType)
	{
		// Progress comes as Total and Done: Done 250 of Total 1000 is 25%. Guard against Total 0
		// before dividing.
		IChatObserver obs = ChatProxy.GetInstance().GetObserver();
		if(obs != null)
		{
		  obs.OnFileTransProcess(pUniqueName,Total,Done,Speed,ErrType);
		}
		else
		{
			Log.i("JJChatSdkJar", "OnFileTransProcess IChatObserver is null");
		}
	}
	
	
}
