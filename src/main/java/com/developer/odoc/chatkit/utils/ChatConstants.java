/*
 * Integer codes for three chat states: ongoing, cancelled and ended.
 */
package com.developer.odoc.chatkit.utils;

public class ChatConstants {

    //chat state
    public static int CHAT_STATUS_ONGOING = 1;
    public static int CHAT_STATUS_CANCELLED = 2;
    public static int CHAT_STATUS_ENDED = 3;


}
