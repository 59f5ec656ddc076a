/*
 * Keeps an ordered list of object_msg records: AddMsg builds one from separate field values and
 * appends it, and GetSize and GetItem read the records back by index.
 */
package com.dalravik.client;

import java.util.Vector;

public class object_msg_sheet {
    protected Vector<object_msg> msgvec = new Vector<object_msg>();
    
    public void Clear() {
        msgvec.clear();
    }
    public void AddMsg(int msgtype, int msgid, String fromuserid, String msgextends,
                       long msgtime, String content) {
        object_msg msg = new object_msg();
        msg.msgtype = msgtype;
        msg.msgid = msgid;
        msg.from_userid = fromuserid;
        msg.msgExtend = msgextends;
        msg.msgtime = msgtime;
        msg.content = content;
        msgvec.add(msg);
    }
    
    public int GetSize() {
        return msgvec.size();
    }
    
    /**
     * An index outside 0 to size-1 returns null instead of throwing, e.g. i = 3 on a size of 3, or
     * any i when the list is empty.
     */
    public object_msg GetItem(int i) {
        int nSize = msgvec.size();
        if (nSize > 0 && i >= 0 && i < nSize) {
            return msgvec.get(i);
        }
        return null;
    }
}
