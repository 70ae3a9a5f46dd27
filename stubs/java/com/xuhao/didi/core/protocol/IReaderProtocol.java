/*
 * Stand-in for the OkSocket client library (com.tonystark.android:socket), which no registry
 * serves: a small TCP client with only the members this app calls.
 */
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

/** Frames the byte stream: a fixed-length header, then a body whose length the header gives. */
public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
