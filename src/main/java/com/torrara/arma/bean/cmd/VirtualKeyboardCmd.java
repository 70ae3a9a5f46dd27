/*
 * Builds a device-control frame that simulates a button event on the device. create maps two
 * booleans onto the protocol's operation and state bytes, and parse lays out the action ID, a zero
 * byte, the button, the operation and the state.
 */
package com.torrara.arma.bean.cmd;

import com.torrara.arma.base.BaseCmd;

import java.util.Arrays;

public class VirtualKeyboardCmd extends BaseCmd {
    public static final int BUTTON_POWER = 0x01;
    public static final int BUTTON_TOP = 0x02;
    public static final int BUTTON_LEFT = 0x03;
    public static final int BUTTON_CENTER = 0x04;
    public static final int BUTTON_RIGHT = 0x05;
    public static final int BUTTON_BOTTOM = 0x06;

    public static final int STATE_START = 0x01;
    public static final int STATE_END = 0x00;

    public static final int OPERATION_CLICK = 0x00;
    public static final int OPERATION_LONG_CLICK = 0x01;

    private int buttonNumber = BUTTON_POWER;
    private int operation = OPERATION_CLICK;
    private int state = STATE_START;

    /**
     * buttonNumber is not checked against the BUTTON_ constants; any int is cut to its low byte in
     * parse.
     */
    public static VirtualKeyboardCmd create(int buttonNumber, boolean isLongClick, boolean isStart) {
        VirtualKeyboardCmd cmd = new VirtualKeyboardCmd();
        cmd.buttonNumber = buttonNumber;
        // Pressing and releasing are separate frames, sent with isStart true and then false.
        cmd.operation = isLongClick ? OPERATION_LONG_CLICK : OPERATION_CLICK;
        cmd.state = isStart ? STATE_START : STATE_END;
        return cmd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes;
        // Example: create(BUTTON_CENTER, false, true) gives offsets 23 to 27 as the action ID,
        // 0x00, 0x04, 0x00, 0x01, which are the five bytes requested here.
        bytes = getCmdBytes(5);
        bytes[5] = CMD_CONTROL_DEVICE;
        bytes[23] = ACTION_VIRTUAL_KEYBOARD_LB_ID;
        bytes[24] = (byte) 0;
        bytes[25] = (byte) buttonNumber;
        bytes[26] = (byte) operation;
        bytes[27] = (byte) state;
        int crc = do_crc_16(Arrays.copyOfRange(bytes, 1, bytes.length - 2));
        bytes[bytes.length - 1] = (byte) ((crc >> 8) & 0xFF);
        bytes[bytes.length - 2] = (byte) (crc & 0xFF);
        return bytes;
    }
}
