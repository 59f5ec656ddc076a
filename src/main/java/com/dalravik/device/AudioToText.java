/*
 * Bridges a native caller to a cloud speech recognizer that is fed audio from memory instead of
 * recording it. init creates the recognizer once, configures it for plain-text results from
 * written audio, and registers a 4096-byte direct buffer with native code. start opens a session,
 * and writeAudio then copies bytes from that buffer into the recognizer. Recognizer callbacks
 * report progress and errors through UpdateStatus and hand the accumulated text to CacheResult,
 * every native call carrying the handle stored by init. Call init before start and writeAudio.
 */
package com.dalravik.device;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.nio.ByteBuffer;

public class AudioToText {
    public AudioToText(ContextRef ctx) {
        mContext = ctx.getContext();
        mNativeInstance = 0;
        // Direct allocation gives native code memory it can address, and its capacity caps one
        // writeAudio: a length above 4096 throws BufferUnderflowException.
        mByteBuffer = ByteBuffer.allocateDirect(4096);

    }

    public void init(long nativeInstance) {
        // The full setup runs until a recognizer is created. Later calls only rebind the native
        // instance and register the buffer again.
        if (mAsr == null) {
            String appid = "YOUR_APP_ID";

            mResult = new String();
            showTip("initialize:appid=" + appid + "nativeInstance=" + nativeInstance);
            mNativeInstance = nativeInstance;
            if (speech == null) {
                // The utility is static, so it is created once per process and shared by every
                // instance, while each instance creates its own recognizer.
                speech = SpeechUtility.createUtility(mContext, "appid=" + appid);
            }
            showTip("initialize createUtility ");
            mAsr = SpeechRecognizer.createRecognizer(mContext, mInitListener);
            if (mAsr == null) {
                showTip("createRecognizer 失败");
                // Each failed setup step reports its own cause code, 11 to 14, and returns before
                // the buffer is registered at the end of init.
                UpdateStatus(mNativeInstance, eCreateInstFailed);
                return;
            }
            showTip("initialize createRecognizer ");
            mAsr.setParameter("request_audio_focus", "false");
            boolean suc = mAsr.setParameter("engine_type", "cloud");
            if (!suc) {
                showTip("在线语音识别功能不能用");
                UpdateStatus(mNativeInstance, eDisableCloudEngine);
                return;
            }
            showTip("initialize SpeechConstant.ENGINE_TYPE ");
            // A source of -1 makes the recognizer take audio only from writeAudio.
            suc = mAsr.setParameter("audio_source", "-1");
            if (!suc) {
                showTip("读取音频流功能不能用");
                UpdateStatus(mNativeInstance, eDisableAudioSource);
                return;
            }
            suc = mAsr.setParameter("result_type", "plain");
            if (!suc) {
                showTip("设置返回结果为文本格式失败");
                UpdateStatus(mNativeInstance, eDisableResultType);
                return;
            }
            mAsr.setParameter("vad_bos", "10000");
            mAsr.setParameter("vad_eos", "10000");
            // Audio written through writeAudio is expected at 8000 samples per second.
            mAsr.setParameter("sample_rate", "8000");
            showTip("initialize SpeechConstant.VAD_EOS," + "10000 ");


            showTip("初始化完成");
        }
        mNativeInstance = nativeInstance;
        // Runs on every call, so a later init with a new handle registers the same buffer under
        // that handle.
        CacheBufferAddress(mNativeInstance, mByteBuffer);
    }

    public int start() {
        // Cleared per session so onResult concatenates only this session's partial results.
        mResult = "";
        int ret = 0;

        if (mAsr == null) {
            // 2 reports that init has not created a recognizer; other nonzero values come from
            // startListening.
            ret = 2;
        } else {
            ret = mAsr.startListening(mRecognizerListener);
            if (ret != 0) {
                showTip("识别失败,错误码: " + ret);
            }

            showTip("开始语音识别：" + ret);
        }

        return ret;
    }

    public void stop() {
        if (mAsr != null) {
            mAsr.stopListening();
        }
        showTip("停止识别");
    }

    /**
     * Discards the session through the recognizer's cancel, then runs stop; with no recognizer
     * only the log lines are written.
     */
    public void cancel() {
        if (mAsr != null) {
            mAsr.cancel();
            stop();
        }
        showTip("取消识别");
    }

    public int writeAudio(int length) {
        int err = 0;
        if (mAsr == null) {
            // -1 means no recognizer; otherwise the recognizer's code is returned, and a nonzero
            // one is also reported to native code as cause 15.
            err = -1;
        } else {
            byte[] data = new byte[length];
            // Reading through a duplicate leaves the shared buffer's own position untouched, so
            // each call copies from offset 0; for length 320 that is bytes 0 to 319 of the buffer.
            mByteBuffer.duplicate().get(data);
            err = mAsr.writeAudio(data, 0, length);
            if (err != 0) {
                UpdateStatus(mNativeInstance, eWriteDataFailed);
                showTip("写入数据失败，err=%d" + err);
            }
        }
        return err;
    }

    public String getResult() {
        return mResult;
    }

    private void showTip(String str) {
        Log.d(TAG, str);
    }

    static {
        System.loadLibrary("msc");
    }

    /**
     * Causes reach native code through this one call: 1 for a failed init callback, 11 to 17 from
     * the fields below, and raw recognizer error codes from onError.
     */
    public native void UpdateStatus(long nativeInstance, int cause);

    public native void CacheResult(long nativeInstance, String result);

    public native void CacheBufferAddress(long nativeInstance, ByteBuffer buffer);

    public native int NeedMoreSpeechData(long nativeInstance);

    private static String TAG = AudioToText.class.getSimpleName();

    /**
     * These are instance fields rather than constants, so each object holds its own copy of the
     * codes.
     */
    public int eCreateInstFailed = 11;
    public int eDisableCloudEngine = 12;
    public int eDisableAudioSource = 13;
    public int eDisableResultType = 14;
    public int eWriteDataFailed = 15;
    public int eSTTBeginofSpeech = 16;
    public int eSTTEndofSpeech = 17;

    private long mNativeInstance;
    private ByteBuffer mByteBuffer;

    private static SpeechUtility speech;
    private SpeechRecognizer mAsr;
    private String mResult;
    private Context mContext;

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                showTip("初始化失败,错误码：" + code);
                // A nonzero init code is reported as cause 1, with whatever handle is stored when
                // the callback fires.
                UpdateStatus(mNativeInstance, 1);
            }
        }
    };

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            showTip("当前正在说话，音量大小：" + volume);

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            if (recognizerResult != null) {
                showTip("recognizer result：" + recognizerResult.getResultString());
                // Partial results are concatenated. Only the final one, with isLast true, is handed
                // to native code.
                mResult += recognizerResult.getResultString();
            } else {
                Log.d(TAG, "recognizer result : null");
            }
            // The final callback caches the accumulated text even when its own result is null.
            if (isLast) {
                CacheResult(mNativeInstance, mResult);
                showTip(mResult);

            }
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
            // Speech end closes the session before native code is told with cause 17.
            stop();
            UpdateStatus(mNativeInstance, eSTTEndofSpeech);//停止识别 发送数据
        }

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
            //开始说话
            UpdateStatus(mNativeInstance, eSTTBeginofSpeech);
        }

        @Override
        public void onError(SpeechError speechError) {
            showTip("onError Code：" + speechError.getErrorDescription());

            // The recognizer's own error code is forwarded unchanged as the cause.
            UpdateStatus(mNativeInstance, speechError.getErrorCode());
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };


}
