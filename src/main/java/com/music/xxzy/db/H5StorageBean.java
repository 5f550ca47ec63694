/*
 * A row of the H5_STORAGE_BEAN table that pairs a numeric key with a text value, mapped by
 * H5StorageBeanDao.
 */
package com.music.xxzy.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * H5 页面的本地存储：一行一个 id 对应一段 JSON
 */
@Entity
public class H5StorageBean {
    @Id
    private Long id;
    private String value;

    public H5StorageBean() {
    }

    public H5StorageBean(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
