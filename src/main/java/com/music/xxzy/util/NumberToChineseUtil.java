/*
 * Converts an int to Chinese numerals by writing every digit with its place unit and then
 * collapsing zeros with regex rules; negative input gives an empty string.
 */
package com.music.xxzy.util;

/**
 * 阿拉伯数字转中文数字，如 1 -> 一，12 -> 十二，105 -> 一百零五
 */
public class NumberToChineseUtil {
    private static final String[] NUMS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千", "万", "十", "百", "千", "亿", "十"};

    public static String intToChinese(int number) {
        if (number == 0) {
            return NUMS[0];
        }
        StringBuilder sb = new StringBuilder();
        int n = number;
        // Pairs each digit with its place unit, so 105 first becomes 一百零十五 and 100000 becomes
        // 一十零万零千零百零十零.
        for (int i = 0; n > 0; i++, n /= 10) {
            sb.insert(0, NUMS[n % 10] + UNITS[i]);
        }
        // The order of these steps matters: they turn 一百零十五 into 一百零五 and 一十零万零千零百零十零 into 十万.
        return sb.toString()
                .replaceAll("零[十百千]", "零")
                .replaceAll("零+万", "万")
                .replaceAll("零+亿", "亿")
                .replaceAll("亿万", "亿零")
                .replaceAll("零+", "零")
                .replaceAll("零$", "")
                .replaceAll("^一十", "十");
    }
}
