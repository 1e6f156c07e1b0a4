/*
 * Empty JPushMessageReceiver subclass, so every callback is inherited unchanged.
 */
package com.brivirix.push.jpush;

import cn.jpush.android.service.JPushMessageReceiver;

public class JReceiver extends JPushMessageReceiver {
}
