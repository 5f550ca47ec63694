/*
 * Gives access to the H5StorageBean DAO, built from a private copy of the master's config so each
 * session keeps its own identity scope of cached entities.
 */
package com.music.xxzy.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * 数据库会话，持有各 DAO（按 greenDAO 生成代码的写法手写）
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig h5StorageBeanDaoConfig;

    private final H5StorageBeanDao h5StorageBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's entity cache apart from other sessions made from the same
        // master.
        h5StorageBeanDaoConfig = daoConfigMap.get(H5StorageBeanDao.class).clone();
        h5StorageBeanDaoConfig.initIdentityScope(type);

        h5StorageBeanDao = new H5StorageBeanDao(h5StorageBeanDaoConfig, this);

        registerDao(H5StorageBean.class, h5StorageBeanDao);
    }

    public void clear() {
        // Empties the cache only; stored rows are untouched.
        h5StorageBeanDaoConfig.clearIdentityScope();
    }

    public H5StorageBeanDao getH5StorageBeanDao() {
        return h5StorageBeanDao;
    }
}
