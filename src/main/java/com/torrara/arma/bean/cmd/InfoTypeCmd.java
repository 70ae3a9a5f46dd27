/*
 * Builds a one-byte get-parameter query for PARAMETER_DEVICEINFO_ID and appends a CRC-16, low byte
 * first, over bytes 1 through length-3.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class InfoTypeCmd extends BaseCmd {
    public static InfoTypeCmd create() {
        return new InfoTypeCmd();
    }

    @Override
    public byte[] parse() {
        byte[] bytes = getCmdBytes(1);
        bytes[5] = CMD_GET_PARAMETER;
        bytes[23] = PARAMETER_DEVICEINFO_ID;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
