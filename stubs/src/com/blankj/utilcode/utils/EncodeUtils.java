// Stand-in for AndroidUtilCode 1.3.x (com.blankj.utilcode.utils.EncodeUtils).
package com.blankj.utilcode.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {

    /** URL 编码；字符集不支持时原样返回 */
    public static String urlEncode(String input, String charset) {
        try {
            return URLEncoder.encode(input, charset);
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }
}
