package com.music.xxzy.qcloud;

/**
 * 上传结果回调（在上传线程上调用，不是主线程）
 */
public interface CosXmlTransferListener {

    /** key: 对象键; url: 存储后的对象地址 */
    void onSuccess(String key, String url);

    void onFail(String msg);

    /** 已发送字节数 / 总字节数 */
    void onProgress(long complete, long target);
}
