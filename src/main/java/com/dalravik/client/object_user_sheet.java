/*
 * Keeps an ordered list of object_user records: AddUser appends one built from its fields, and
 * GetItem returns a record by index.
 */
package com.dalravik.client;

import java.util.Vector;

public class object_user_sheet {
    protected Vector<object_user> usrvec = new Vector<object_user>();
    
    public void Clear() {
        usrvec.clear();
    }
    public void AddUser(String userid, boolean disabled, boolean blocked, String ext) {
        object_user user = new object_user();
        user.userid = userid;
        user.bDisable = disabled;
        user.bBlocked = blocked;
        user.userEx = ext;
        usrvec.add(user);
    }
    
    public int GetSize() {
        return usrvec.size();
    }
    
    /**
     * Out-of-range indices, including any index on an empty list, return null rather than
     * throwing.
     */
    public object_user GetItem(int i) {
        int nSize = usrvec.size();
        if (nSize > 0 && i >= 0 && i < nSize) {
            return usrvec.get(i);
        }
        return null;
    }
}
