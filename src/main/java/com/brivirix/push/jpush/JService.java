/*
 * Empty JCommonService subclass, so all service behaviour comes from the base class.
 */
package com.brivirix.push.jpush;

import cn.jpush.android.service.JCommonService;

public class JService extends JCommonService {
}
