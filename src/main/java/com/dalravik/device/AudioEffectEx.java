/*
 * Attaches Android's platform echo canceller, noise suppressor and automatic gain control to an
 * AudioRecord's session. The constructor creates the effects only on API 16 (Jelly Bean) or later.
 * On devices that lack an effect, create returns null, which is logged and tolerated. setEnabled
 * toggles only the echo canceller and returns true only when it exists and accepted the change.
 * release frees whichever effects exist and clears the fields, so later setEnabled calls return
 * false.
 */
package com.dalravik.device;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

public class AudioEffectEx {

    private AcousticEchoCanceler m_aec = null;
    private NoiseSuppressor m_ns = null;
    private AutomaticGainControl m_agc = null;
    private AudioRecord m_rec = null;

    AudioEffectEx(AudioRecord rec) {
        // Below API 16 the fields stay null, so setEnabled returns false and release does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Log.d("WebRtcEffect", "WebRtcEffect init  \u9286\u5098\ufffd\u9286\u5098\ufffd");
            init(rec);
        }
    }

    /**
     * TargetApi only silences lint; callers must check the SDK version themselves, as the
     * constructor does.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void init(AudioRecord rec) {
        m_rec = rec;

        // All three effects bind to the recorder's audio session id, so they act on its input
        // stream.
        m_aec = AcousticEchoCanceler.create(rec.getAudioSessionId());
        if (m_aec == null) {
            Log.d("WebRtcEffect", "WebRtcEffect init  aec = null");
        }
        m_ns = NoiseSuppressor.create(rec.getAudioSessionId());
        if (m_ns == null) {
            Log.d("WebRtcEffect", "WebRtcEffect init  ns = null");
        }

        m_agc = AutomaticGainControl.create(rec.getAudioSessionId());
        if (m_agc == null) {
            Log.d("WebRtcEffect", "WebRtcEffect init  agc = null");
        }
    }

    void release() {
        if (m_aec != null) {
            m_aec.release();
        }
        if (m_ns != null)  {
            m_ns.release();
        }

        if (m_agc != null) {
            m_agc.release();
        }

        // Clearing the fields after release keeps a second release call from releasing the same
        // effect twice.
        m_aec = null;
        m_ns = null;
        m_agc = null;
    }

    boolean setEnabled(boolean enable) {
        // The version check is repeated so the API 16 call in sf_enable is never reached on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && m_aec != null) {
            return sf_enable(enable);
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    boolean sf_enable(boolean enable) {
        boolean supportaec = false;

        if (m_aec != null) {
            int ret = m_aec.setEnabled(enable);
            // Any status other than SUCCESS leaves supportaec false, so the caller sees the same
            // result as when no echo canceller exists.
            if (ret != AudioEffect.SUCCESS) {
                Log.d("WebRtcEffect", "WebRtcEffect AEC.setEnabled failed");
            } else {
                supportaec = true;
                Log.d("WebRtcEffect","WebRtcEffect AEC.getEnabled: " + m_aec.getEnabled());
            }
        }

        return supportaec;
    }
}
