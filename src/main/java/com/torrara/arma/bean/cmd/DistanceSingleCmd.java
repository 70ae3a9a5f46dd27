/*
 * Builds a device-control frame for ACTION_DISTANCE_SINGLE_LB_ID with a zero argument byte at
 * offset 24. The getCmdBytes(2) size matches those two payload bytes, and a CRC-16 closes the
 * frame.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class DistanceSingleCmd extends BaseCmd {
    public static DistanceSingleCmd create() {
        return new DistanceSingleCmd();
    }

    @Override
    public byte[] parse() {
        byte[] bytes = getCmdBytes(2);
        bytes[5] = CMD_CONTROL_DEVICE;
        bytes[23] = ACTION_DISTANCE_SINGLE_LB_ID;
        bytes[24] = 0;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
