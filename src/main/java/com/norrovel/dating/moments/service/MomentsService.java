/*
 * Static access point to the database table of cached moment upload states, built on one lazily
 * created greenDAO DAO. getDao opens the writable database through DBHelper once, and every other
 * method goes through it. Insert and delete work on whole beans, updateMomentsStatus rewrites the
 * status of the row found by id, and getMomentsStatus lists the current user's rows for one status
 * and luxury photo type.
 */
package com.norrovel.dating.moments.service;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.moments.greendao.DBHelper;
import com.norrovel.dating.moments.greendao.DaoMaster;
import com.norrovel.dating.moments.greendao.DaoSession;
import com.norrovel.dating.moments.greendao.MomentsStatusBeanDao;
import com.norrovel.dating.moments.model.MomentsStatusBean;

import java.util.List;

public class MomentsService {
    /**
     * Declared volatile so that the double-checked lock in getDao publishes a fully built DAO to
     * other threads.
     */
    private static volatile MomentsStatusBeanDao momentsStatusBeanDao = null;

    /**
     * The first caller creates the DaoMaster and session under the class lock; later callers
     * return the stored DAO without locking.
     */
    public static MomentsStatusBeanDao getDao() {
        if (momentsStatusBeanDao == null) {
            synchronized (MomentsService.class) {
                if (momentsStatusBeanDao == null) {
                    DaoMaster daoMaster = new DaoMaster(DBHelper.getInstance().getWritableDatabase());
                    DaoSession daoSession = daoMaster.newSession();
                    momentsStatusBeanDao = daoSession.getMomentsStatusBeanDao();
                }
            }
        }
        return momentsStatusBeanDao;
    }

    public static void saveMomentsStatus(MomentsStatusBean momentsStatusBean) {
        getDao().insert(momentsStatusBean);
    }

    public static void deleteMomentsStatus(MomentsStatusBean momentsStatusBean) {
        getDao().delete(momentsStatusBean);
    }

    public static void updateMomentsStatus(String id, int status) {
        // unique() yields null when no row has this id, and in that case nothing is written.
        MomentsStatusBean momentsStatusBean = getDao().queryBuilder().where(MomentsStatusBeanDao.Properties.Id.eq(id)).build().unique();
        if (momentsStatusBean != null) {
            momentsStatusBean.setStatus(status);
            // Uses the field directly, since the getDao call just above has already set it.
            momentsStatusBeanDao.update(momentsStatusBean);
        }
    }

    public static List<MomentsStatusBean> getMomentsStatus(int status, boolean isLuxuryShow) {
        int photoType;
        // Luxury lists match photoType 9 and others match 25; rows are also limited to the
        // logged-in user taken from App.getUser_2().
        if (isLuxuryShow)
            photoType = 9;
        else
            photoType = 25;


        List<MomentsStatusBean> momentsStatusBean = getDao().queryBuilder().where(
                MomentsStatusBeanDao.Properties.Status.eq(status),
                MomentsStatusBeanDao.Properties.PhotoType.eq(photoType),
                MomentsStatusBeanDao.Properties.UserId.eq(App.getUser_2().getUsr_id())
        ).build().list();

        return momentsStatusBean;
    }

}
