package com.music.xxzy.db.books;

/**
 * BookManager.getBookBean 的回调（主线程）；请求失败时 data 为 null
 */
public interface Callback {
    void getAllBooks(BookAllDataBean data);
}
