/*
 * Builds a real-time-clock frame whose 15-byte payload is the current local time as text. The
 * formatter is created once per instance and reused on each parse.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.base.BaseCmd;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class SynctimeCmd extends BaseCmd {
    private SimpleDateFormat simpleDateFormat;

    public SynctimeCmd() {
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    }

    public static SynctimeCmd create() {
        return new SynctimeCmd();
    }

    @Override
    public byte[] parse() {
        byte[] bytes = getCmdBytes(15);
        bytes[5] = CMD_RTC;

        // The pattern yields 8 digits, a hyphen and 6 digits, which is 15 characters. Those
        // exactly fill offsets 23 to 37, with no parameter ID before them.
        byte[] timeBytes = simpleDateFormat.format(new Date()).getBytes();
        System.arraycopy(timeBytes, 0, bytes, 23, timeBytes.length);

        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
