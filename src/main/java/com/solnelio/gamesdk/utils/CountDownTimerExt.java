/*
 * Wraps an Android CountDownTimer so a countdown can stop and go on again. Each tick stores the
 * time left in mMillisLeft, pause cancels the running timer, and start or resume builds a fresh
 * timer from the stored value.
 */
package com.solnelio.gamesdk.utils;

import android.os.CountDownTimer;

/**
 * A countdown that can be paused and resumed: pause keeps the time left, resume counts on from it.
 */
public abstract class CountDownTimerExt {

    private final long mInterval;
    private long mMillisLeft;
    private CountDownTimer mTimer;

    public CountDownTimerExt(long millisInFuture, long countDownInterval) {
        mMillisLeft = millisInFuture;
        mInterval = countDownInterval;
    }

    public synchronized void start() {
        // Cancels any running timer first, so calling start twice never leaves two timers ticking.
        pause();
        mTimer = new CountDownTimer(mMillisLeft, mInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Kept so that a later resume counts on from the last tick. Time since that tick
                // is not counted, so a resume can restart up to one interval higher than the true
                // time left.
                mMillisLeft = millisUntilFinished;
                onTimerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Zero makes resume do nothing once the countdown has ended.
                mMillisLeft = 0;
                mTimer = null;
                onTimerFinish();
            }
        }.start();
    }

    public synchronized void pause() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public synchronized void resume() {
        if (mTimer == null && mMillisLeft > 0) {
            start();
        }
    }

    public abstract void onTimerTick(long millisUntilFinished);

    public abstract void onTimerFinish();
}
