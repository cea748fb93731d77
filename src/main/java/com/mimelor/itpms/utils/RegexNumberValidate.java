/*
 * Whole-string hex check in either case, so "1f" passes and "0x1F" fails.
 */
package com.mimelor.itpms.utils;

public class RegexNumberValidate {

    // 只含十六进制字符(空串也通过)
    public static boolean isHexNumber(String str) {
        return str.matches("[0-9A-Fa-f]*");
    }
}
