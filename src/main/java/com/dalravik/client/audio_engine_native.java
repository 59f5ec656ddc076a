/*
 * Wraps one native audio engine instance behind Java methods. The static block loads the native
 * libraries, and static calls set up and tear down the SDK as a whole. Each instance method
 * forwards to a JNI_ function along with the handle m_inst. The constructor creates that handle
 * and starts a Handler loop that calls JNI_Poll every 500 ms, while finalize destroys it. Events
 * reach the caller only through OnRecvRespond and OnRecvNotify, which pass them to whatever sink
 * SetEventCallback stored.
 */
package com.dalravik.client;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class audio_engine_native {
    
    static {
        // Runs once at class initialization, before any method here can run, so every JNI_
        // declaration below has its libraries loaded by the time it is called; msc is loaded
        // first.
        System.loadLibrary("msc");
        System.loadLibrary("snail_real_audio_client");
    }
    
    /**
     * Target of OnRecvRespond and OnRecvNotify; while it is null, those events are dropped.
     */
    protected audio_engine_sink m_event_sink = null;
    /**
     * Native instance handle from JNI_Constuctor, passed to every instance JNI_ call; zero means
     * no instance, which finalize sets after destroying it and the poll checks before calling
     * JNI_Poll.
     */
    protected long m_inst = 0;
    
    /**
     * Static and handle-free, so it can run before any engine is built. A non-empty wkfolder is
     * passed through as is; null or empty falls back to a storage directory plus
     * /audio_engine_sdk, e.g. a files dir of /x/files gives /x/files/audio_engine_sdk.
     */
    public static void InitSDK(Application app, String wkfolder) {
        Context ctx = app.getApplicationContext();
        if (null != wkfolder && !wkfolder.isEmpty()) {
            JNI_Init(ctx, wkfolder);
        } else {
            File file = Environment.getExternalStorageDirectory();
            // External storage is tested for existence only. The data directory always exists, so
            // it is tested for writability, and an app that cannot write it gets its files dir.
            if (false == file.exists()) {
                file = Environment.getDataDirectory();
            }
            if (false == file.canWrite()) {
                file = ctx.getFilesDir();
            }
            JNI_Init(ctx, file.getAbsolutePath() + "/audio_engine_sdk");
        }
    }
    
    /**
     * Static like InitSDK, so it acts on the SDK as a whole and never reads or clears any
     * instance's m_inst.
     */
    public static void CleanSDK() {
        JNI_Clean();
    }
    
    public static void SetAuthoKey(String authokey) {
        JNI_SetAuthoKey(authokey);
    }
    
    /**
     * Like the other instance methods, this forwards m_inst without checking it for zero; only the
     * poll loop guards against a zero handle.
     */
    public void Enable(boolean bPulluserlist, boolean bEnableRealAudio, boolean bEnableMsgr) {
        JNI_Enable(m_inst, bPulluserlist, bEnableRealAudio, bEnableMsgr);
    }
    
    public int Login(String roomkey, String uid, String user_extends) {
        return JNI_Login(m_inst, roomkey, uid, user_extends);
    }
    
    public void Logout() {
        JNI_Logout(m_inst);
    }
    
    public int GetLoginStatus() {
        return JNI_GetLoginStatus(m_inst);
    }
    
    public int GetUserCount() {
        return JNI_GetUserCount(m_inst);
    }
    
    /**
     * The caller's sheet is handed to native code together with the handle, and the returned int
     * is whatever JNI_GetUserList reports.
     */
    public int GetUserList(object_user_sheet userlist) {
        return JNI_GetUserList(m_inst, userlist);
    }
    
    public int GetUser(String uid, object_user user) {
        return JNI_GetUser(m_inst, uid, user);
    }
    
    public int KickOff(String uid) {
        return JNI_KickOff(m_inst, uid);
    }
    
    public int BlockUser(String uid, boolean block) {
        return JNI_BlockUser(m_inst, uid, block);
    }
    
    public int DisableSpeaking(String uid, boolean disspeak) {
        return JNI_DisableSpeaking(m_inst, uid, disspeak);
    }
    
    public int EnableSpeak(boolean enable) {
        return JNI_EnableSpeak(m_inst, enable);
    }
    
    public boolean IsEnableSpeak() {
        return JNI_IsEnableSpeak(m_inst);
    }

    public int EnablePlayout(boolean enable) {
        return JNI_EnablePlayout(m_inst, enable);
    }
    
    public boolean IsEnablePlayout() {
        return JNI_IsEnablePlayout(m_inst);
    }
    
    public int SetPlayoutVolume(int volume) {
        return JNI_SetPlayoutVolume(m_inst, volume);
    }
    
    public int StartRecord() {
        return JNI_StartRecord(m_inst);
    }
    
    public int StopRecord(boolean cancel) {
        return JNI_StopRecord(m_inst, cancel);
    }
    
    public boolean IsRecordingAudioMsg() {
        return JNI_IsRecordingAudioMsg(m_inst);
    }
    
    public int StartPlayout(String url) {
        return JNI_StartPlayout(m_inst, url);
    }
    
    public int StopPlayout() {
        return JNI_StopPlayout(m_inst);
    }
    
    public boolean IsPlayingAudioMsg() {
        return JNI_IsPlayingAudioMsg(m_inst);
    }
    
    public int GetAudioMsgTimeSpan(String url) {
        return JNI_GetAudioMsgTimeSpan(m_inst, url);
    }
    
    public boolean IsAudioMsgLocalExsit(String url) {
        return JNI_IsAudioMsgLocalExsit(m_inst, url);
    }
    
    public int SendMsg(int msgtype, String data, String ext, String to_user) {
        return JNI_SendMsg(m_inst, msgtype, data, ext, to_user);
    }
    
    /**
     * Unlike GetUserList, no sheet is passed here; only the int from native code comes back.
     */
    public int GetHistoryMsgList(int msg_idx, int msg_count) {
        return JNI_GetHistoryMsgList(m_inst, msg_idx, msg_count);
    }
    
    /**
     * Exposes the raw native handle; zero means the instance has been destroyed.
     */
    public long GetInner() {
        return m_inst;
    }
    
    public audio_engine_native() {
        // Field initializers have already run, so handler and runnable exist before the first poll
        // is queued 500 ms out; the log records the constructing thread, which is where polls will
        // run.
        m_inst = JNI_Constuctor();
        Log.d("audio_engine_native", "audio_engine_native threadid=" + Thread.currentThread().getId());
        handler.postDelayed(runnable, 500);
    }
    
    @Override
    protected void finalize() {
        // The zero check makes teardown happen at most once, and zeroing m_inst afterwards makes
        // any later poll skip JNI_Poll.
        if (0 != m_inst) {
            JNI_Destructor(m_inst);
            m_inst = 0;
            handler = null;
        }
    }
    
    /**
     * new Handler() with no argument binds to the current thread's Looper, so the constructing
     * thread must have one or construction throws.
     */
    Handler handler  = new Handler();
    /**
     * One runnable per engine; it reposts itself, so the constructor only has to start the loop
     * once.
     */
    Runnable runnable = new poll_runnable(this);

    /**
     * Holds the engine weakly, so the queued poll does not keep a dropped engine reachable and
     * finalize() can run. Polling stops once the engine is collected.
     */
    private static class poll_runnable implements Runnable {
        private final WeakReference<audio_engine_native> m_engine;

        poll_runnable(audio_engine_native engine) {
            m_engine = new WeakReference<audio_engine_native>(engine);
        }

        @Override
        public void run() {
            audio_engine_native engine = m_engine.get();
            if (null == engine) {
                return;
            }
            // A zero handle skips the native poll but still reschedules, so the loop keeps going
            // until the engine itself is collected.
            if (0 != engine.m_inst) {
                engine.JNI_Poll(engine.m_inst);
            }
            //每隔500ms循环执行run方法
            engine.handler.postDelayed(this, 500);
        }
    }
    
    /**
     * Passing null turns off event forwarding.
     */
    public void SetEventCallback(audio_engine_sink sink) {
        m_event_sink = sink;
    }

    /**
     * Works through the given Context's AudioManager, independent of m_inst and the native engine.
     */
    public void SetSpeakerphoneOn(Context cx, boolean on) {
        AudioManager audioManager = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Forwards the type and ec pair unchanged to the sink if one is set.
     */
    public void OnRecvRespond(int type, int ec) {
        if (null != m_event_sink) {
            m_event_sink.Respond(type, ec);
        }
    }
    
    /**
     * Same as OnRecvRespond, passing obj through without inspecting it.
     */
    public void OnRecvNotify(int type, Object obj) {
        if (null != m_event_sink) {
            m_event_sink.Notify(type, obj);
        }
    }
            
    /**
     * Static natives take no handle; every instance native below takes inst as its first argument.
     */
    private native static void JNI_Init(Object context, String dataPath);

    private native static void JNI_Clean();

    private native static void JNI_SetAuthoKey(String authokey);
    
    private native void JNI_Enable(long inst, boolean bPulluserlist, boolean bEnableRealAudio, boolean bEnableMsgr);
    
    private native int JNI_Login(long inst, String roomkey, String uid, String user_extends);
    
    private native void JNI_Logout(long inst);
    
    private native int JNI_GetLoginStatus(long inst);
    
    private native int JNI_GetUserCount(long inst);
    
    private native int JNI_GetUserList(long inst, object_user_sheet userlist);
    
    private native int JNI_GetUser(long inst, String uid, object_user user);
    
    private native int JNI_KickOff(long inst, String uid);
    
    private native int JNI_BlockUser(long inst, String uid, boolean block);
    
    private native int JNI_DisableSpeaking(long inst, String uid, boolean disspeak);
    
    private native int JNI_EnableSpeak(long inst, boolean enable);
    
    private native boolean JNI_IsEnableSpeak(long inst);
    
    private native int JNI_EnablePlayout(long inst, boolean enable);
    
    private native boolean JNI_IsEnablePlayout(long inst);
    
    private native int JNI_SetPlayoutVolume(long inst, int volume);
    
    private native int JNI_StartRecord(long inst);
    
    private native int JNI_StopRecord(long inst, boolean cancel);
    
    private native boolean JNI_IsRecordingAudioMsg(long inst);
    
    private native int JNI_StartPlayout(long inst, String url);
    
    private native int JNI_StopPlayout(long inst);
    
    private native boolean JNI_IsPlayingAudioMsg(long inst);
    
    private native int JNI_GetAudioMsgTimeSpan(long inst, String url);
    
    private native boolean JNI_IsAudioMsgLocalExsit(long inst, String url);
    
    private native int JNI_SendMsg(long inst, int msgtype, String data, String ext, String to_user);
    
    private native int JNI_GetHistoryMsgList(long inst, int msg_idx, int msg_count);
    
    private native long JNI_Constuctor();
    
    private native void JNI_Destructor(long inst);
    
    private native void JNI_Poll(long inst);
    
}
