/*
 * Wraps the debugging controls of a native audio engine. The constructor reads the engine's native
 * handle once through GetInner. Each control method passes that handle and its own arguments to a
 * private native method and returns the native result unchanged. OnShowMessage passes text to the
 * sink registered with SetCallback.
 */
package com.dalravik.debugger;

import com.dalravik.client.audio_engine_native;

public class debuger_native {
    private audio_engine_native m_engine = null;
    private debuger_sink m_sink = null;

    /**
     * Native handle read once in the constructor and passed as the first argument to every JNI
     * call.
     */
    private long m_inst = 0;

    public debuger_native(audio_engine_native engine) {
        m_engine = engine;
        // The engine must be non-null; a null engine throws NullPointerException here.
        m_inst = m_engine.GetInner();
    }

    public void SetCallback(debuger_sink sink) {
        m_sink = sink;
    }

    /**
     * 开启/关闭 测试音延时
     *
     * @param enable 开启/关闭
     * @return 原生层返回值
     */
    public int EnableMonitorAudioDelay(boolean enable)
    {
        return this.JNI_EnableMonitorAudioDelay(this.m_inst, enable);
    }

    /**
     * 开启/关闭 玩家延时
     *
     * @param enable 开启/关闭
     * @return 原生层返回值
     */
    public int EnableMonitorUserDelay(boolean enable)
    {
        return this.JNI_EnableMonitorUserDelay(this.m_inst, enable);
    }

    public int EnableMonitorNet(boolean enable)
    {
        return this.JNI_EnableMonitorNet(this.m_inst,enable);
    }

    /**
     * 将播放的数据记录下来
     *
     * @param enable true:记录，false:停止
     * @return 原生层返回值
     */
    public int EnableSavePlayout(boolean enable)
    {
        return this.JNI_EnableSavePlayout(this.m_inst, enable);
    }

    /**
     * 开始|停止 记录录音
     *
     * @param enable  开始|停止
     * @return 原生层返回值
     */
    public int EnableSaveRecord(boolean enable)
    {
        return this.JNI_EnableSaveRecord(this.m_inst, enable);
    }

    /**
     * 回放记录的文件
     *
     * @param id 文件编号
     * @param bPlay true|false
     * @return 原生层返回值
     */
    public int PlaySavedFile(int id, boolean bPlay) {
        // The id picks a recording made through EnableSavePlayout or EnableSaveRecord, and bPlay
        // starts or stops its playback.
        return this.JNI_PlaySavedFile(this.m_inst, id, bPlay);
    }

    /**
     * 暂停播放
     *
     * @param bPause true|false
     * @return 原生层返回值
     */
    public int PlayPause(boolean bPause) {
        return this.JNI_PlayPause(this.m_inst, bPause);
    }

    /**
     * 显示信息
     */
    public void OnShowMessage(int nType, String strInfo) {
        // Any message that arrives before SetCallback, or while the sink is null, is discarded.
        if (m_sink != null) {
            m_sink.show_message(strInfo);
        }
    }

    /**
     * JNI binds these declarations at run time, so the native library must be loaded before any
     * call, or UnsatisfiedLinkError is thrown.
     */
    private native int JNI_EnableMonitorAudioDelay(long inst, boolean enable);
    private native int JNI_EnableMonitorUserDelay(long inst, boolean enable);
    private native int JNI_EnableMonitorNet(long inst, boolean enable);
    private native int JNI_EnableSavePlayout(long inst, boolean enable);
    private native int JNI_EnableSaveRecord(long inst, boolean enable);
    private native int JNI_PlaySavedFile(long inst, int nId, boolean enable);
    private native int JNI_PlayPause(long inst, boolean bPause);
}
