/*
 * Builds the scene frame. It is a query when no Config.SCENE is supplied; otherwise it is a set
 * frame whose argument byte is that constant's ordinal.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.Config;
import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class SceneCmd extends BaseCmd {
    /**
     * -1 selects the query branch in parse.
     */
    private int model_value = -1;

    public static SceneCmd create() {
        return new SceneCmd();
    }

    public static SceneCmd create(Config.SCENE model_value) {
        SceneCmd cmd = new SceneCmd();
        // Ordinal 0 is a valid set value and differs from the -1 sentinel, so the first SCENE
        // constant still produces a set frame.
        cmd.model_value = model_value.ordinal();
        return cmd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes;
        if (model_value == -1) {
            bytes = getCmdBytes(1);
            bytes[5] = CMD_GET_PARAMETER;
        } else {
            bytes = getCmdBytes(2);
            bytes[5] = CMD_SET_PARAMETER;
            bytes[24] = (byte) (model_value);
        }
        // Written after the branch because both layouts put the parameter ID at offset 23.
        bytes[23] = PARAMETER_SCENE_ID;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
