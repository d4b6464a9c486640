/*
 * One step of the cloud-save load, with no input or result; steps share data through fields of
 * their owner.
 */
package com.solleza.beyondpool.android.gpgs.loading;

public interface IThreadTask {
    public void run();
}
