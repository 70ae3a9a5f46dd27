/*
 * Stand-in for the OkSocket client library (com.tonystark.android:socket), which no registry
 * serves: a small TCP client with only the members this app calls.
 */
package com.xuhao.didi.core.iocore.interfaces;

/** Something the connection can write: parse() gives the bytes that go on the wire. */
public interface ISendable {
    byte[] parse();
}
