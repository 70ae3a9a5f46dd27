/*
 * Builds the custom-scene frame. It is a one-byte query when no SceneCustom is supplied; otherwise
 * it is a four-byte set frame that packs that object's edge flag and two levels after the
 * parameter ID.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.base.BaseCmd;
import com.torrara.arma.bean.SceneCustom;

import java.util.Arrays;

public class SceneCustomCmd extends BaseCmd {
    /**
     * Null selects the query layout. The object is held by reference, so it is read only when
     * parse runs.
     */
    private SceneCustom scene_custom = null;

    public static SceneCustomCmd create() {
        return new SceneCustomCmd();
    }

    public static SceneCustomCmd create(SceneCustom scene_custom) {
        SceneCustomCmd cmd = new SceneCustomCmd();
        cmd.scene_custom = scene_custom;
        return cmd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes;
        if (scene_custom == null) {
            bytes = getCmdBytes(1);
            bytes[5] = CMD_GET_PARAMETER;
        } else {
            // Four payload bytes: the ID at 23, then the edge flag, detail level and noise level
            // at 24 to 26.
            bytes = getCmdBytes(4);
            bytes[5] = CMD_SET_PARAMETER;
            // The boolean is encoded as 0x01 for true and 0x00 for false.
            bytes[24] = (byte) (scene_custom.detail_edge_state ? 0x01 : 0x00);
            bytes[25] = scene_custom.detail_level;
            bytes[26] = scene_custom.noise_level;
        }
        bytes[23] = PARAMETER_SCENE_CUSTOM_ID;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
