/*
 * Turns raw byte arrays into text: spaced hex for display, unspaced hex, and characters built from
 * byte pairs taken high byte first. Each method reads the first len bytes, so len must not exceed
 * the array length.
 */
package com.mimelor.itpms.utils;

public class ConvertUtils {

    // 字节数组转为空格分隔的十六进制字符串
    public static String byte2HexStr(byte[] b) {
        // Converts the whole array.
        return byte2HexStr(b, b.length);
    }

    public static String byte2HexStr(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // The mask keeps a negative byte from sign-extending, so (byte) 0xFF prints as FF. For
            // example, {0x0A, (byte) 0xFF} becomes "0A FF" after the trailing space is trimmed.
            sb.append(String.format("%02X ", b[i] & 0xFF));
        }
        return sb.toString().trim();
    }

    // 字节数组转为连续的十六进制字符串
    public static String bytes2HexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // The same bytes become "0AFF".
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    // Unicode(UTF-16BE)字节转为字符串
    public static String Unicode2String(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        // Each pair of bytes forms one char, high byte first. An odd last byte is ignored, so
        // {0x00, 0x41, 0x00} gives "A".
        for (int i = 0; i + 1 < len; i += 2) {
            sb.append((char) (((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF)));
        }
        return sb.toString();
    }
}
