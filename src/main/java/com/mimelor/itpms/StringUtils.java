/*
 * Writes a distance given in metres into the caller's buffer as Chinese text. Below 1000 it uses
 * whole metres, and from 1000 up it uses kilometres with one decimal. lang is accepted but not
 * read.
 */
package com.mimelor.itpms;

/**
 * 距离格式化
 */
public class StringUtils {

    public enum UnitLangEnum {
        ZH
    }

    // 1000米以下显示"米", 以上显示"公里"并保留一位小数
    public static void formatDistance(int metres, UnitLangEnum lang, StringBuffer out) {
        if (metres < 1000) {
            out.append(metres).append("米");
        } else {
            // For example, 999 gives 999米 and 1500 gives 1.5公里.
            out.append(String.format("%.1f", metres / 1000f)).append("公里");
        }
    }
}
