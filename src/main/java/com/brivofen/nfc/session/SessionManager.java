/*
 * Lazily created singleton that records when a screen pauses. On resume it clears AppConfig.token
 * if more than TIMEOUT (300000 ms) has passed.
 */
package com.brivofen.nfc.session;

import android.app.Activity;
import android.os.SystemClock;

import com.brivofen.nfc.config.AppConfig;

/**
 * 支付会话超时：支付页面离开前台超过5分钟，会话令牌作废
 */
public class SessionManager {
    private static final long TIMEOUT = 5 * 60 * 1000L;
    private static SessionManager instance;
    private long pausedAt;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void onActivityPause(Activity activity) {
        pausedAt = SystemClock.elapsedRealtime();
    }

    public void onActivityResume(Activity activity) {
        // pausedAt 0 means no pause was recorded, so a resume without an earlier pause never
        // clears the token. elapsedRealtime keeps counting while the device sleeps.
        if (pausedAt > 0 && SystemClock.elapsedRealtime() - pausedAt > TIMEOUT) {
            AppConfig.token = null;
        }
        pausedAt = 0;
    }
}
