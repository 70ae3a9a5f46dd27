/*
 * Stand-in for the OkSocket client library (com.tonystark.android:socket), which no registry
 * serves: a small TCP client with only the members this app calls.
 */
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

/**
 * Sends the pulse sendable every pulse frequency. Each pulse that goes out unfed counts as lost;
 * once pulseFeedLoseTimes are lost in a row the connection is dropped. feed() clears
 * the count.
 */
public class PulseManager {
    private final ConnectionManager manager;
    private IPulseSendable sendable;
    private int loseTimes = 0;
    private Thread pulseThread;

    PulseManager(ConnectionManager manager) {
        this.manager = manager;
    }

    public synchronized PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    /** Starts pulsing, once; later calls do nothing while it runs. */
    public synchronized void pulse() {
        if (pulseThread != null) {
            return;
        }
        pulseThread = new Thread(this::run, "OkSocket-pulse");
        pulseThread.setDaemon(true);
        pulseThread.start();
    }

    public synchronized void feed() {
        loseTimes = 0;
    }

    synchronized void dead() {
        if (pulseThread != null) {
            pulseThread.interrupt();
            pulseThread = null;
        }
    }

    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                IPulseSendable current;
                synchronized (this) {
                    current = sendable;
                    if (loseTimes >= manager.getOption().pulseFeedLoseTimes) {
                        manager.lose(new java.io.IOException("pulse lost " + loseTimes + " times"));
                        return;
                    }
                    loseTimes++;
                }
                if (current != null) {
                    manager.sendPulse(current);
                }
                Thread.sleep(manager.getOption().pulseFrequency);
            }
        } catch (InterruptedException ignored) {
            // stopped by dead()
        }
    }
}
