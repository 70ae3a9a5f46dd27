/*
 * Builds either a get query or a set frame for the distance-state parameter. Which one depends on
 * whether create received a Config.DistanceState.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.Config;
import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class DistanceStateCmd extends BaseCmd {
    /**
     * Stays -1 unless the enum overload of create is used, and that sentinel selects the one-byte
     * query layout.
     */
    private int distance_state = -1;

    public static DistanceStateCmd create() {
        return new DistanceStateCmd();
    }

    public static DistanceStateCmd create(Config.DistanceState distance_state) {
        DistanceStateCmd cmd = new DistanceStateCmd();
        cmd.distance_state = distance_state.ordinal();
        return cmd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes;
        if (distance_state == -1) {
            bytes = getCmdBytes(1);
            bytes[5] = CMD_GET_PARAMETER;
        } else {
            // Two payload bytes follow: the parameter ID at 23 and the ordinal at 24.
            bytes = getCmdBytes(2);
            bytes[5] = CMD_SET_PARAMETER;
            bytes[24] = (byte) distance_state;
        }
        bytes[23] = PARAMETER_DISTANCE_STATE_ID;
        // The CRC covers every payload write, so it must run last. For example, crc 0x1234 puts
        // 0x34 at length-2 and 0x12 at length-1.
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
