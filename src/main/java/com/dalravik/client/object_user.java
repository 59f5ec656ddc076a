package com.dalravik.client;

/**
 * One room member, as object_user_sheet.AddUser and audio_engine_native.GetUser fill it.
 */
public class object_user {
    public String userid;
    public boolean bDisable;
    public boolean bBlocked;
    public String userEx;
}
