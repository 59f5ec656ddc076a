package com.dalravik.client;

/**
 * One text message, as object_msg_sheet.AddMsg fills it.
 */
public class object_msg {
    public int msgtype;
    public int msgid;
    public String from_userid;
    public String msgExtend;
    public long msgtime;
    public String content;
}
