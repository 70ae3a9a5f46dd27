/*
 * Builds a device-control frame that carries the ACTION_BLANK_LB_ID action byte and a zero
 * argument byte. It then closes the frame with a CRC-16 taken over every byte after the first, up
 * to the checksum slot.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class CalibrateCmd extends BaseCmd {
    public static CalibrateCmd create() {
        return new CalibrateCmd();
    }

    @Override
    public byte[] parse() {
        byte[] bytes = getCmdBytes(2);
        bytes[5] = CMD_CONTROL_DEVICE;
        bytes[23] = ACTION_BLANK_LB_ID;
        bytes[24] = 0x00;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
