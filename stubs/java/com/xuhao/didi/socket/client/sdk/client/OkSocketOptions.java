/*
 * Stand-in for the OkSocket client library (com.tonystark.android:socket), which no registry
 * serves: a small TCP client with only the members this app calls.
 */
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;

/** Connection options: pulse frequency and lose count, reconnection and the reader protocol. */
public class OkSocketOptions {
    public long pulseFrequency = 5000L;
    public int pulseFeedLoseTimes = 5;
    public boolean connectionHolden = true;
    public IReaderProtocol readerProtocol;
    public int connectTimeoutSecond = 3;

    public static class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        public Builder(OkSocketOptions from) {
            options.pulseFrequency = from.pulseFrequency;
            options.pulseFeedLoseTimes = from.pulseFeedLoseTimes;
            options.connectionHolden = from.connectionHolden;
            options.readerProtocol = from.readerProtocol;
            options.connectTimeoutSecond = from.connectTimeoutSecond;
        }

        public Builder setPulseFrequency(long pulseFrequency) {
            options.pulseFrequency = pulseFrequency;
            return this;
        }

        public Builder setConnectionHolden(boolean connectionHolden) {
            options.connectionHolden = connectionHolden;
            return this;
        }

        public Builder setPulseFeedLoseTimes(int pulseFeedLoseTimes) {
            options.pulseFeedLoseTimes = pulseFeedLoseTimes;
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            options.readerProtocol = readerProtocol;
            return this;
        }

        public OkSocketOptions build() {
            return options;
        }
    }
}
