/*
 * Builds a one-byte get-parameter query for PARAMETER_CVBS_ID. It then appends a CRC-16, stored
 * low byte first, that covers bytes 1 through length-3.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class CvbsCmd extends BaseCmd {
    public static CvbsCmd create() {
        return new CvbsCmd();
    }

    @Override
    public byte[] parse() {
        byte[] bytes = getCmdBytes(1);
        bytes[5] = CMD_GET_PARAMETER;
        bytes[23] = PARAMETER_CVBS_ID;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
