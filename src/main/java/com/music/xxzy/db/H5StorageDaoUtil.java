/*
 * Singleton front for H5StorageBean rows. Each getInstance call hands the given context to its one
 * DaoManager, and every operation fetches the DAO from it, which opens the database on first use
 * or after closeConnection.
 */
package com.music.xxzy.db;

import android.content.Context;
import android.util.Log;

/**
 * H5StorageBean 的增删改查
 */
public class H5StorageDaoUtil {
    private static final String TAG = "H5StorageDaoUtil";
    private static H5StorageDaoUtil instance;
    private final DaoManager mManager = new DaoManager();

    public static synchronized H5StorageDaoUtil getInstance(Context context) {
        if (instance == null) {
            instance = new H5StorageDaoUtil();
        }
        // Runs on every call but closes the connection only when the application context differs.
        instance.mManager.init(context);
        return instance;
    }

    private H5StorageBeanDao dao() {
        return mManager.getDaoSession().getH5StorageBeanDao();
    }

    /**
     * 插入一条；同 id 已存在时覆盖
     */
    public void insertH5StorageBean(H5StorageBean bean) {
        // With a null id SQLite picks a new row id; with an existing id the old row is replaced.
        long rowId = dao().insertOrReplace(bean);
        Log.i(TAG, "insert id=" + bean.getId() + " rowId=" + rowId);
    }

    /**
     * 按 id 修改；id 不存在时不做任何事
     */
    public void updateH5StorageBean(H5StorageBean bean) {
        dao().update(bean);
    }

    /**
     * 按 id 删除
     */
    public void deleteH5StorageBean(H5StorageBean bean) {
        dao().delete(bean);
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        dao().deleteAll();
    }

    /**
     * 按 id 查询，不存在时返回 null
     */
    public H5StorageBean queryH5StorageBeanById(long id) {
        return dao().load(id);
    }

    public DaoManager getmManager() {
        return mManager;
    }
}
