/*
 * run is final, so subclasses can't skip the catch; because the catch takes Throwable, Errors are
 * swallowed as well.
 */
package com.elbelor.sdk;

/** A Runnable whose failures are reported to VPExceptionHandler instead of thrown. */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            runInternal();
        } catch (Throwable t) {
            VPExceptionHandler.report(t);
        }
    }

    protected abstract void runInternal();
}
