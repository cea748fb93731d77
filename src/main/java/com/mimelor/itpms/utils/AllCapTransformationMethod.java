/*
 * Shows each lowercase ASCII letter as its uppercase letter while leaving the edited text as
 * typed. ReplacementTransformationMethod pairs the two arrays by index, so both must hold the same
 * letters in the same order.
 */
package com.mimelor.itpms.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框中的字母显示为大写, 文本内容保持输入的原样
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
    private final boolean mAllCap;

    public AllCapTransformationMethod(boolean allCap) {
        mAllCap = allCap;
    }

    @Override
    protected char[] getOriginal() {
        return "abcdefghijklmnopqrstuvwxyz".toCharArray();
    }

    @Override
    protected char[] getReplacement() {
        // With false every letter maps to itself, so text displays unchanged.
        return (mAllCap ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "abcdefghijklmnopqrstuvwxyz").toCharArray();
    }
}
