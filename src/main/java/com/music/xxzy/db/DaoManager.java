/*
 * Opens the greenDAO database lazily. init records the application context, getDaoSession builds
 * the helper, master and session on first use and reuses them afterwards, and closeConnection
 * drops all three so the next getDaoSession opens the file again. Both the lazy open and the close
 * are synchronized on the instance.
 */
package com.music.xxzy.db;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库连接管理：第一次使用时打开 xxzy.db，closeConnection 之后下次使用重新打开
 */
public class DaoManager {
    private static final String TAG = "DaoManager";
    private static final String DB_NAME = "xxzy.db";

    private Context context;
    private DaoMaster.DevOpenHelper mHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    /**
     * 记下打开数据库用的 Context（取 Application）
     */
    public void init(Context context) {
        // Compares application contexts, so calls from different Activities of one app keep the
        // open connection.
        if (this.context != null && this.context != context.getApplicationContext()) {
            closeConnection(); // 换了 Application：不再用之前那个打开的数据库
        }
        this.context = context.getApplicationContext();
    }

    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            if (mDaoMaster == null) {
                mHelper = new DaoMaster.DevOpenHelper(context, DB_NAME);
                mDaoMaster = new DaoMaster(mHelper.getWritableDb());
            }
            mDaoSession = mDaoMaster.newSession();
        }
        return mDaoSession;
    }

    /**
     * 打开 SQL 语句和参数的日志
     */
    public void setDebug() {
        // These are static flags, so logging turns on for every query in the process, not just for
        // this manager.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * 关闭数据库连接，清空会话缓存
     */
    public synchronized void closeConnection() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
        if (mDaoSession != null) {
            mDaoSession.clear();
            mDaoSession = null;
        }
        mDaoMaster = null;
        Log.i(TAG, "closeConnection");
    }
}
