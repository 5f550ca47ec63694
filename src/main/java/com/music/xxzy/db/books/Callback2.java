/*
 * Single-method callback interface through which a PlayContentsBean response reaches the caller.
 */
package com.music.xxzy.db.books;

import com.music.entity.PlayContentsBean;

/**
 * BookManager.getSpecialList 的回调（主线程）
 */
public interface Callback2 {
    void getAllSpecialList(PlayContentsBean response);
}
