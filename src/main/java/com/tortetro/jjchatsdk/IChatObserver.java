package com.tortetro.jjchatsdk;

/**
 * 
 * @description IChatObserver JAVA接口文件,界面实现，并通过 ChatProxy.SetObserver()设置进来
 *
 */
public interface IChatObserver
{
	/**
	 * 内部JNI返回网络连接状态
	 * See {@link ChatProxy#ENetStatusIdle ChatProxy#ENetStatusIdle}
	 * @param ErrCode 网络状态，ENetStatusConnected网络连接成功
	 */
	public void ReportNetStatus(int ErrCode);
	
	/**
	 * 登录服务器返回，ErrCode成功才能正常使用SDK的接口（需要外网的不包括），登录是异步返回的，所以要等待返回这个回调消息
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 */
	public void OnLoginResult(int ErrCode);
	
	/**
	 * 发送消息返回，数据发送成功并不能说明对方一定就收到了消息，所以能通过DataSeq和MsgId来判断
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pMsgId 发送消息的生成ID，如果收到对方回复，可以对应这个ID
	 * @param MessageTick 服务器推送回来的消息ID
	 * @param PushValue  服务器推送回来消息的seq
	 * @attention 发送返回的ErrCode 是0，也只能说明消息发送成功，对方不一定会收到
	 */
	public void OnMakeMsgResult(int ErrCode,String pMsgId,long MessageTick,long PushValue);
	
	/**
	 * 查看消息阅读回执信息
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pMsgId 返回查询的消息id
	 * @param ChatType 群聊消息，群聊 私聊
	 * @param MsgTick 消息的超时时间，没有超时返回小于0
	 * @attention 如果返回的MsgTick小于0，则是已经阅读。超出超时时间 那么表示已经阅读或者超时失败
	 */
	public void OnReportMsgTick(int ErrCode,String pMsgId,boolean ChatType,long MsgTick);
	
	/**
	 * 查看消息阅读回执信息 接口返回，主动获取某个列表的阅读的消息信息
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pTickItem 阅读消息记录
	 * @param iCount 数量
	 * @attention 返回的消息是 标记列表，其中Tick < 0 或者 小于当前时间的标记已经阅读了，其它没有操作，多数是超时
	 */
	public void OnGetReadMsgTickList(int ErrCode,TReadTickItem[] pTickItem,int iCount);
	
	/**
	 * 创建群组(或者添加成员) ，服务器接收成功并返回
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pGroupId 群ID
	 */
	public void OnMakeGroupResult(int ErrCode,String pGroupId);
	
	/**
	 * 添加群用户 成功后返回，只有群主才能添加成员，否者返回错误
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pGroupId 群ID
	 * @attention 成功例发，会提示所有群成员，有新成员添加成功，所有成员都可能收到
	 */
	public void OnAddGroupUserResult(int ErrCode,String pGroupId);
	
	/**
	 * 删除群用户 成功后返回，只有群主才能删除成员，否者返回错误
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pGroupId 群ID
	 * @param pUserList 待删除用户
	 * @param iCount 待删除用户个数
	 */
	public void OnDelGroupUserResult(int ErrCode,String pGroupId,String[] pUserList,int iCount);
	
	/**
	 * 退群返回
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pGroup 群ID
	 */
	public void OnQuitGroupResult(int ErrCode,String pGroup);
	
	/**
	 * 查看群组成员列表
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pItem 返回查询的群组信息
	 * @param pUserList 群成员
	 * @param iCount 群成员个数
	 */
	public void OnGetGroupResult(int ErrCode,TGroupItem pItem,String[] pUserList,int iCount);
	
	/**
	 * 修改群名称
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pGroupId 群ID
	 * @param pAlias 群新名称
	 */
	public void OnModGroupNameResult(int ErrCode,String pGroupId,String pAlias);
	
	/**
	 * 传让群拥有者
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pGroupId 群ID
	 * @param pOwner 群新拥有者（不能是自己，否者返回错误）
	 */
	public void OnPassGroupResult(int ErrCode,String pGroupId,String pOwner);
	
	
	/**
	 * 设置禁言用户
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pGroupId 群ID
	 * @param pUserId 用户
	 * @attention 其中用户UserId=""，则表示全体禁言或者取消禁言
	 * @param Minutes 禁言时间，
	 * @attention 其中  < 0 表示查看某个用户禁言信息(等于0表示用户被解禁) 用户UserId==""，则是表示全体禁言
	 */
	public void OnShutupResult(int ErrCode,String pGroupId,String pUserId,int Minutes);
	
	
	/**
	 * 查禁言列表
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pGroupId 群ID
	 * @param pItem 列表信息
	 * @param iCount 数量
	 */
	public void OnQueryShutupResult(int ErrCode,String pGroupId,TQuietedUser[] pItem,int iCount);
	
	/**
	 * 查群组成员在线状态
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pUser 用户信息
	 * @param iCount 用户数量
	 */
	public void OnGetUserStatusResult(int ErrCode,TUserInfo[] pUser,int iCount);
	
	
	/**
	 * 设置Pn绑定调用返回
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param iPort 绑定端口
	 */
	public void OnReportBindResult(int ErrCode,int iPort);
	
	/**
	 * 查询Pn绑定调用返回
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pTag 用户TAG
	 * @param pAlias 用户别名
	 */
	public void OnQueryBindResult(int ErrCode,String pTag,String pAlias);
	
	/**
	 * 直播token 回调，获取RTMP地址
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param Token 记录房间号
	 * @param Url 获取Rtmp地址
	 */
	public void OnTokenRtmpResult(int ErrCode,String Token,String Url);
	
	/**
	 * 直播时房间注册，同登录接口
	 * 	
	 * @param ErrCode 错误码，0登录成功，其它返回是登录失败的记录
	 * @param pRoomId 房间号ID
	 * @param iStart 是否开启房间或者关闭
	 */
	public void OnRoomReportResult(int ErrCode,String pRoomId,boolean iStart);
	
	/**
	 * 直播查询接口
	 * 
	 * @param pRoomId 房间号ID
	 * @param iCount 人数
	 * @param iState 是否开启房间或真关闭
	 */
	public void OnRoomQueryResult(int ErrCode,String pRoomId,int iCount,boolean iState);
	
	/**
	 * 各种消息推下来
	 * 	
	 * @param PMsg 推送消息(pContent>1M)，需要判断是否是系统表情，才能后续操作，否者则是界面显示
	 * @description char*会在接收函数调用完成后自动释放，需要保存时，请复制一份内容作为备份
	 * @eg 
	 * 	EChatTypeText          = 0,//文本消息, Title = "$emoj",Url = NULL
	 * 	EChatTypeVoice         = 1,//语音消息, Title = 语音消息标题,Url = 下载地址（第一个必带），其它 Url+UrlEx下载地址（第一个必带）
	 * 	EChatTypeVideo         = 2,//视频消息, Title = 视频消息标题,Thumb = 视频临时封面
	 * 	EChatTypeFile          = 3,//文件消息, Title = 文件消息标题,Thumb = 文件类型
	 * 	EChatTypeImage         = 4,//图片消息, Title = 图片消息标题,Thumb = 图片URL
	 * 	EChatTypeNews          = 5,//图文混排消息, Title = 标题,Thumb = 图片URL，Url = 点击对应载入Html地址,内容在TContent
	 * 	EChatTypeMeeting       = 6,//会议消息, Title = 消息标题,Thumb = 会议uuid(不能倍修改)，内容在TContent
	 * 	EChatTypeHtml          = 7,//网页消息,(第一个Url字符串必带)TContent[0]=0,其它 Url = url:-->数据接口类型,url:-->数据接口类型
	 * 	EChatTypeService       = 10//客服消息,(第一个Url字符串必带)TContent 来源--
	 * 	
	 */
	public void OnPushMsg(TChatMsg PMsg);
	
	/**
	 * 消息阅读回执推送
	 * 
	 * @param pTickItem 阅读记录
	 * @param iCount 阅读数量
	 */
	public void OnMsgReadTickList(TReadTickItem[] pTickItem,int iCount);
	
	
	/**
	 * 离线消息通知
	 * 
	 * @param ErrCode 错误码，ECodeNetSucc登陆成功
	 * @param pItem 离线消息
	 * @param iCount 个数
	 */
	public void OnPushOffMsg(int ErrCode,TOffMsgItem[] pItem,int iCount);
	
	/**
	 * 直播房间推送
	 * 	
	 * @param iFlags 其中0 直接播放，1无标题区分，通过信息内容自己找到
	 * @param pFrom 房间ID或者其它
	 * @param pRecver 直播标题/直播名称
	 * @param Start true表示开始直播
	 * @param pUrl 封面地址/直播地址
	 * @param StartTick 直播开始时间
	 */
	public void OnPushRtmp(int iFlags,String pFrom,String pRecver,boolean Start,String pUrl,int StartTick,String Duraction,int Icon,String pTitle,String pSource);
	
   /**
	 * 创建群组，群组创建成功服务器会消息推送消息推送
	 *
	 * @param GItem 群组所有资料，当用户任何修改都会通知并消息推送/所有人都可能收到
	 * @param Users 当前列表的用户，创建或者添加成员都是通知这些变更
	 * @param Len 用户长度
	 * @param PushValue 推送值
	 */
	public void OnGroupMade(TGroupItem GItem,String[] Users,int Len,long PushValue);
	
	/**
	 * 删除群用户并提示推送
	 * 
	 * @param pGroupId 群ID
	 * @param pSender 动作发起者/所有人都可能收到
	 * @param Users 被删除用户
	 * @param Len 用户长度
	 * @param PushValue 推送值
	 */
	public void OnGroupDelUser(String pGroupId,String pSender,String[] Users,int Len,long PushValue);
	
	/**
	 * 群添加用户推送
	 * 	
	 * @param pGroupId 群ID
	 * @param pSender 动作发起者/所有人都可能收到
	 * @param Users 被添用户
	 * @param Len 用户长度
	 * @param PushValue 推送值
	 */
	public void OnGroupAddUser(String pGroupId,String pSender,String[] Users,int Len,long PushValue);
	
	/**
	 * 群传让提示
	 * 	
	 * @param pGroupId 群ID
	 * @param pSender 动作发起者/所有人都可能收到
	 * @param pOwner 递让群主
	 * @param PushValue 推送值
	 */
	public void OnGroupPasson(String pGroupId,String pSender,String pOwner,long PushValue);
	
	/**
	 * 修改群名称
	 * 	
	 * @param pGroupId 群ID
	 * @param pSender 动作发起者/所有人都可能收到
	 * @param pAlias 群名称
	 * @param PushValue 推送值
	 */
	public void OnGroupNameMod(String pGroupId,String pSender,String pAlias,long PushValue);
	
	/**
	 * 群禁言推送
	 * 
	 * @param pGroupId 群ID
	 * @param pSender 动作发起者/所有人都可能收到
	 * @param pItem 用户禁言信息
	 * @param Len 用户个数
	 * @param PushValue 推送值
	 */
	public void OnGroupShutup(String pGroupId,String pSender,TQuietedUser[] pItem,int Len,long PushValue);
	
	/**
	 * 其它设备登录通知，只有在同一个APPKEY 下生效
	 * 
	 * @param pFrom 所离线ID
	 * @param pDevice 离线设备标致
	 * @param PushValue 推送值
	 * @param pReason 离线理由
	 */
	public void OnKickout(String pFrom,String pDevice,long PushValue,String pReason);
	
	/**
	 * 文件转移请求通知，pTo是自己，pForm是文件对方
	 * 
	 * @param iCount 文件文件个数
	 * @param pMsgId 所部标志
	 * @param pTo 发送对方
	 * @param pFrom 自己
	 * @param pFileId 文件名
	 * @param pUrl 地址
	 * @param FileSize 大小(msg.AudioLen)
	 */
	public void OnFileTransReq(int iCount,String pMsgId,String pTo,String pFrom,String pFileId,String pUrl,int FileSize);
	
	/**
	 * 文件转移控制，pTo是自己，pForm是文件对方
	 * 
	 * @param pMsgId 所部标志
	 * @param pTo 发送对方
	 * @param pFrom 自己
	 * @param pFileId 文件名
	 * @param Ctrl 事件通知，1传输接受，2取消
	 */
	public void OnFileTransCtrl(String pMsgId,String pTo,String pFrom,String pFileId,int Ctrl);
	


	/**
	 * 文件传送状态
	 * 
	 * @param pFileId 文件名
	 * @param Total 总数
	 * @param Done 完成
	 * @param Speed 速度
	 * @param ErrType 传送状态
	 */
	public void OnFileTransProcess(String pFileId,int Total,int Done,int Speed,int ErrType);
}
