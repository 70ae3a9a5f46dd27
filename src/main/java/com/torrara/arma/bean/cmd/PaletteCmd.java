/*
 * Builds the palette frame. It is a one-byte query when create() is called without arguments, or a
 * two-byte set frame when it is given a Config.PALETTE. The parameter ID always goes at offset 23.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.Config;
import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class PaletteCmd extends BaseCmd {
    /**
     * The -1 sentinel means query. A set stores the enum ordinal.
     */
    private int palette_value = -1;

    public static PaletteCmd create() {
        return new PaletteCmd();
    }

    public static PaletteCmd create(Config.PALETTE palette) {
        PaletteCmd cmd = new PaletteCmd();
        cmd.palette_value = palette.ordinal();
        return cmd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes;
        if (palette_value == -1) {
            bytes = getCmdBytes(1);
            bytes[5] = CMD_GET_PARAMETER;
        } else {
            // The length argument matches the two payload bytes written at offsets 23 and 24.
            bytes = getCmdBytes(2);
            bytes[5] = CMD_SET_PARAMETER;
            // The byte sent is the constant's position in Config.PALETTE, so reordering that enum
            // changes what the device receives.
            bytes[24] = (byte) (palette_value);
        }
        bytes[23] = PARAMETER_PALETTE_ID;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
