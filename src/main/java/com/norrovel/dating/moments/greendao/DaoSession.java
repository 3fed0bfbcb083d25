/*
 * Gives each session its own copy of the DAO config, so the identity scope chosen for the session
 * is not shared with other sessions, and exposes the one DAO built over that copy.
 */
package com.norrovel.dating.moments.greendao;

import com.norrovel.dating.moments.model.MomentsStatusBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one session over the moments database.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig momentsStatusBeanDaoConfig;

    private final MomentsStatusBeanDao momentsStatusBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the master's shared config; get returns
        // null for an unregistered class.
        momentsStatusBeanDaoConfig = daoConfigMap.get(MomentsStatusBeanDao.class).clone();
        momentsStatusBeanDaoConfig.initIdentityScope(type);

        momentsStatusBeanDao = new MomentsStatusBeanDao(momentsStatusBeanDaoConfig, this);

        // Registration lets the session's generic entity methods route MomentsStatusBean to this
        // DAO.
        registerDao(MomentsStatusBean.class, momentsStatusBeanDao);
    }

    public void clear() {
        // Empties the entity cache, so later loads read rows from the database again.
        momentsStatusBeanDaoConfig.clearIdentityScope();
    }

    public MomentsStatusBeanDao getMomentsStatusBeanDao() {
        return momentsStatusBeanDao;
    }

}
