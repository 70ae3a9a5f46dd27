/*
 * Builds the electronic-zoom frame: a query with no argument, or a set frame carrying a
 * Config.Zoom ordinal.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.Config;
import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class ZoomCmd extends BaseCmd {
    /**
     * -1 is the query sentinel. Enum ordinals are never negative, so they can't collide with it.
     */
    private int ezoom_value = -1;

    public static ZoomCmd create() {
        return new ZoomCmd();
    }

    public static ZoomCmd create(Config.Zoom ezoom_value) {
        ZoomCmd cmd = new ZoomCmd();
        cmd.ezoom_value = ezoom_value.ordinal();
        return cmd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes;
        if (ezoom_value == -1) {
            bytes = getCmdBytes(1);
            bytes[5] = CMD_GET_PARAMETER;
        } else {
            bytes = getCmdBytes(2);
            bytes[5] = CMD_SET_PARAMETER;
            // The ordinal is sent as its position in Config.Zoom, so adding or reordering
            // constants shifts the byte values.
            bytes[24] = (byte) (ezoom_value);
        }
        bytes[23] = PARAMETER_ZOOM_ID;
        // The CRC is computed after offsets 23 and 24 are filled, because it covers them. Offset 0
        // is left out of the checksummed range.
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
