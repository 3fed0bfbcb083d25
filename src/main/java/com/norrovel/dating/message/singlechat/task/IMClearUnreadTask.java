package com.norrovel.dating.message.singlechat.task;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;

import org.greenrobot.eventbus.EventBus;

import io.realm.Realm;

/**
 * Marks every message of a conversation read, clears its unread count and posts the new total.
 */
public class IMClearUnreadTask extends IMCommonTaskThread.Task {

    private final String imUserID;

    public IMClearUnreadTask(IMUser chatUser) {
        // The key is read now: the chat screen closes its Realm before this task runs.
        imUserID = chatUser != null ? chatUser.getImUserID() : null;
    }

    @Override
    public void run() {
        if (imUserID == null) {
            return;
        }
        MessageDao messageDao = new MessageDao();
        try {
            messageDao.mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    IMUser imUser = realm.where(IMUser.class).equalTo("imUserID", imUserID).findFirst();
                    if (imUser != null) {
                        imUser.setNewMsgCount(0);
                    }
                    for (Msg msg : realm.where(Msg.class).equalTo("imUserID", imUserID).equalTo("unread", 1).findAll()) {
                        msg.setUnread(0);
                    }
                }
            });
            int count = messageDao.getAllUnreadMsgCount();
            App.getInstance().cache_noticeBean.message_count = count;
            NoticeEvent noticeEvent = new NoticeEvent();
            noticeEvent.messagePoint = count;
            EventBus.getDefault().post(noticeEvent);
        } finally {
            messageDao.closeRealm();
        }
    }
}
