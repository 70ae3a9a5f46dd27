/*
 * Builds a query or a set frame for the device-screen parameter. Which one depends on whether
 * create was given a Config.DeviceScreen value. Both kinds put the parameter ID at offset 23 and
 * end with a CRC-16.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.Config;
import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class DeviceScreenCmd extends BaseCmd {
    /**
     * -1 marks a query. Any other value is an enum ordinal, sent as the one-byte set argument at
     * offset 24.
     */
    private int device_screen = -1;

    public static DeviceScreenCmd create() {
        return new DeviceScreenCmd();
    }

    public static DeviceScreenCmd create(Config.DeviceScreen device_screen) {
        DeviceScreenCmd cmd = new DeviceScreenCmd();
        // The ordinal is the constant's declaration position, so reordering Config.DeviceScreen
        // changes the byte sent.
        cmd.device_screen = device_screen.ordinal();
        return cmd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes;
        if (device_screen == -1) {
            bytes = getCmdBytes(1);
            bytes[5] = CMD_GET_PARAMETER;
        } else {
            bytes = getCmdBytes(2);
            bytes[5] = CMD_SET_PARAMETER;
            bytes[24] = (byte) (device_screen);
        }
        bytes[23] = PARAMETER_DEVICE_SCREEN_ID;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
