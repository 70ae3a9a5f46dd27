/*
 * Base for outgoing device commands: it holds the command, action and parameter id bytes, a CRC-16
 * routine and a builder for the fixed packet header. Subclasses take a zero-filled array from
 * getCmdBytes, fill the remaining bytes and can checksum data with do_crc_16.
 */
package com.torrara.arma.base;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

public abstract class BaseCmd implements IPulseSendable {

    //设备查询类命令
    public static byte CMD_HEARTBEAT = 0x31;              //心跳命令
    public static byte CMD_RTC = 0x32;                    //实时时钟命令
    public static byte CMD_GET_PARAMETER = 0x33;          //获取参数命令
    public static byte CMD_SET_PARAMETER = 0x34;          //设置参数命令
    public static byte CMD_CONTROL_DEVICE = 0x35;         //设备控制命令
    public static byte CMD_DEVICE_IMAGES = 0x36;          //遍历图像文件命令
    public static byte CMD_DEVICE_IMAGEFILE = 0x37;       //获取图像文件命令
    public static byte CMD_DEVICE_VIDEOS = 0x38;          //遍历视频文件命令

    //let-bee类命令
    public static byte ACTION_FOCUS_LB_ID = 0x01;         //自动聚焦
    public static byte ACTION_DISTANCE_SINGLE_LB_ID = 0x02;//单次测距
    public static byte ACTION_BLANK_LB_ID = 0x00;          //快门矫正
    public static byte ACTION_VIRTUAL_KEYBOARD_LB_ID = 0x04; //虚拟键盘

    /**
     * Parameter ids are only unique per command: PARAMETER_IMAGEMODE_ID and PARAMETER_ZOOM_ID
     * share 0x00, PARAMETER_PALETTE_ID and PARAMETER_CONNMODE_ID share 0x02, so the value alone
     * cannot tell them apart.
     */
    public static byte PARAMETER_IMAGEMODE_ID = 0x00;       //镜头参数id
    public static byte PARAMETER_ZOOM_ID     = 0x00;
    public static byte PARAMETER_SCENE_ID    = 0x01;        //场景参数id
    public static byte PARAMETER_PALETTE_ID    = 0x02;        //伪彩参数id
    public static byte PARAMETER_CONNMODE_ID    = 0x02;     //通信参数id
    public static byte PARAMETER_DEVICEINFO_ID    = 0x03;   //设备信息参数id
    public static byte PARAMETER_CVBS_ID    = 0x04;         //CVBS信号类型参数id
    public static byte PARAMETER_DISTANCE_ID    = 0x05;     //单次测距参数id
    public static byte PARAMETER_DISTANCE_STATE_ID    = 0x06;//激光测距状态查询参数id
    public static byte PARAMETER_SCENE_CUSTOM_ID    = 0x07;   //自定义场景参数id
    public static byte PARAMETER_DEVICE_SCREEN_ID    = 0x08;   //设备屏幕参数id

    public BaseCmd(){

    }

    //计算crc16数据校验位
    protected short do_crc_16(byte[] data){
        // MSB-first CRC-16 with polynomial 0x1021, start value 0 and no reflection or final XOR
        // (the XMODEM form); empty data returns 0. The result is a signed short, so checksums from
        // 0x8000 up come back negative.
        short crc16 = 0;
        for(byte b:data){
            short t0 = (short)((b << 8) & 0xFFFF);//byte左移8位转16bit，以0填充
            for(int i=0;i<8;i++){
                short t1 = (short)((t0 ^ crc16) & 0xFFFF);
                // t1 is negative exactly when the current data bit XOR the top CRC bit is 1, which
                // decides whether the polynomial is applied after the shift.
                if(t1 < 0)
                    crc16 = (short)(((crc16<<1) ^ 0x1021) & 0xFFFF);//0x1021,校验多项式
                else
                    crc16 = (short)((crc16<<1) & 0xFFFF);
                t0 = (short)((t0 << 1) & 0xFFFF);//t0左移，用来放当前的byte最高位
            }
        }
        return crc16;
    }

    /**
     * Allocates 25 + datalen zero bytes and writes only the start byte, the size field and byte 6;
     * index 5 and everything from 7 on are left for the subclass. The size field is datalen + 22,
     * three less than the array length, stored little-endian in bytes 1 to 4: datalen 10 gives a
     * 35-byte array with bytes 20 00 00 00.
     */
    protected byte[] getCmdBytes(int datalen){
        int cmd_size = 25 + datalen;
        byte[] cmd = new byte[cmd_size];
        //起始位固定0xFB
        cmd[0] = (byte) 0xFB;
        //packetSize
        cmd[1] = (byte)((datalen + 22) & 0xFF);
        cmd[2] = (byte)(((datalen + 22) >> 8) & 0xFF);
        cmd[3] = (byte)(((datalen + 22) >> 16) & 0xFF);
        cmd[4] = (byte)(((datalen + 22) >> 24) & 0xFF);
        //eid
        cmd[6] = 31;//上位机eid

        return cmd;
    }
}
