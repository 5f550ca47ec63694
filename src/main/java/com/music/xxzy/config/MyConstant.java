package com.music.xxzy.config;

/**
 * 对象存储临时密钥（GET /v1/cos/getSts 的结果）
 */
public class MyConstant {
    public static String tmpSecretId;
    public static String tmpSecretKey;
    public static String sessionToken;
    public static long expiredTime; // 过期时间（unix 秒）
}
