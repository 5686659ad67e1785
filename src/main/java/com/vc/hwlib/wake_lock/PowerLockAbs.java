/*
 * Base for wake-lock holders: the subclass supplies the lock, and acquiring or releasing is
 * skipped for null, already-held or already-free locks.
 */
package com.vc.hwlib.wake_lock;

import android.os.PowerManager;

abstract class PowerLockAbs {

    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private static final long DEFAULT_WAKE_LOCK_TIME_OUT = 10 * 60 * 1000; // 10 min

    PowerLockAbs() {
    }

    abstract PowerManager.WakeLock getProximityWakeLock();

    void acquireLock(PowerManager.WakeLock wakelock) {
        if (wakelock != null && !wakelock.isHeld()) {
            // This is a timed acquire, so the system drops the lock after 10 minutes even if
            // releaseLock is never called. A held lock is not acquired again, so the timeout is
            // not extended.
            wakelock.acquire(DEFAULT_WAKE_LOCK_TIME_OUT);
        }
    }    

    
    void releaseLock(PowerManager.WakeLock wakelock) {
        if (wakelock != null && wakelock.isHeld()) {
            wakelock.release();
        }
    }

}
