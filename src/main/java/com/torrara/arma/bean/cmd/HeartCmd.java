/*
 * Builds heartbeat frames that carry a running counter byte. The same instance can be reused: plus
 * advances the counter between sends and reset returns it to 1.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class HeartCmd extends BaseCmd {
    private int heartbeat_index = 1;

    @Override
    public byte[] parse() {
        byte[] bytes = getCmdBytes(1);
        bytes[5] = CMD_HEARTBEAT;
        // Only the low 8 bits of the counter are sent, so an index of 256 goes out as 0x00.
        bytes[23] = (byte) heartbeat_index;

        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }

    public int getHeartbeatIndex() {
        return heartbeat_index;
    }

    public void reset() {
        this.heartbeat_index = 1;
    }

    public void plus() {
        this.heartbeat_index += 1;
    }
}
