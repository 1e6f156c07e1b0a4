/*
 * Declares an empty utility class with no members or behaviour.
 */
package com.dalleto.webrtc.ui.listener;

public class RoomListenerUtils {

}
