/*
 * Stand-in for the OkSocket client library (com.tonystark.android:socket), which no registry
 * serves: a small TCP client with only the members this app calls.
 */
package com.xuhao.didi.core.iocore.interfaces;

/** A sendable that the pulse manager sends at the pulse frequency. */
public interface IPulseSendable extends ISendable {
}
