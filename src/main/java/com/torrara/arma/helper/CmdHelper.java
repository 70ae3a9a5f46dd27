/*
 * Byte helpers for command data: a little-endian int read from the first four bytes, and bytes
 * rendered as two-digit lowercase hex.
 */
package com.torrara.arma.helper;

public class CmdHelper {

	/***
	 * Int字节数组转整数（小端）
	 */
	public static int bytes2Int(byte[] datas) {
		// Byte 0 is least significant: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513; arrays shorter
		// than four throw.
		return ((datas[3] & 0xFF) << 24) |
		((datas[2] & 0xFF) << 16) |
		((datas[1] & 0xFF) << 8)  |
		(datas[0] & 0xFF);
	}

	/***
	 * 获取byte[] hex(字符)
	 */
	public static String getBytesHex(byte[] datas){
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < datas.length; i++) {
			buffer.append((byteToHex(datas[i])+" "));
		}
		return buffer.toString();
	}

	/***
	 * 获取16进制的字符，不足2位要补0，方便区分每个字节
	 */
	public static String byteToHex(byte data){
		// Masking with 0xFF stops sign extension, so byte -1 gives "ff", not "ffffffff"; 0x0A
		// gives "a", padded to "0a".
		String result = Integer.toHexString(data & 0xFF);
		if(result.length() < 2)
			result = "0"+result;
		return result;
	}

}
