/*
 * Serves the shared MessageManager calls for the message module. Each database method opens its
 * own MessageDao, works inside try and closes its Realm in finally, so no Realm handle outlives
 * the call. Conversations are looked up by a key built from the signed-in user's id and the other
 * member's id. The share message is built, sent and stored on the IM task thread, not on the
 * caller's thread.
 */
package com.norrovel.dating.message.im;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.manager.MessageManager;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.repository.RealmHelper;
import com.norrovel.dating.lib.app.App;

import java.util.UUID;

import io.realm.Realm;

/**
 * The message module as the shared code sees it (created by class name).
 */
public class MessageManagerImp implements MessageManager {

    public MessageManagerImp() {
    }

    @Override
    public void initDB() {
        // The database of the signed-in user is named by his id; opening it once makes it ready.
        Realm realm = RealmHelper.getInstance();
        realm.close();
    }

    @Override
    public void updateBlockStatus(int userId, final int status) {
        MessageDao messageDao = new MessageDao();
        try {
            // The key combines the signed-in user's id with userId; when no conversation is stored
            // under it, nothing changes.
            final IMUser imUser = messageDao.getIMUser(App.getUser_2().getUsr_id() + userId);
            if (imUser != null) {
                // executeTransaction commits both changes together; the same status goes to block
                // and, as a string, to block_by_me.
                messageDao.mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        imUser.setBlock(status);
                        imUser.setBlock_by_me(String.valueOf(status));
                    }
                });
            }
        } finally {
            // Runs even when the lookup throws, so the Realm is always released; imUser cannot be
            // used after this.
            messageDao.closeRealm();
        }
    }

    @Override
    public void clearCacheGroupChat() {
        GroupChatManager.getInstance().clearCacheGroupChat();
    }

    @Override
    public void disconnectServer() {
        // Auto-reconnect is switched off before closeConnection runs.
        IMManager.enableAutoReconnect(false);
        IMManager.getInstance().closeConnection(true);
    }

    @Override
    public void deleteAllUser() {
        MessageDao messageDao = new MessageDao();
        try {
            messageDao.deleteAllIMUser();
        } finally {
            messageDao.closeRealm();
        }
    }

    /**
     * Stores the message in the conversation and sends it from the IM thread; it stays marked
     * failed (-2) when it cannot be sent.
     */
    @Override
    public void sendShareMessage(final UserProfileItemBean userProfileItemBean, final String body) {
        // The work runs later, in queue order, on the IM task thread, so this method returns
        // before anything is sent or stored; an exception inside is logged by that thread and does
        // not stop later tasks.
        new IMCommonTaskThread.Task() {
            @Override
            public void run() {
                MessageDao messageDao = new MessageDao();
                try {
                    // With no conversation for this member, the task ends with nothing sent or
                    // stored.
                    IMUser imUser = IMManager.getInstance().getIMUser(messageDao, userProfileItemBean.getUsr_id(), userProfileItemBean.getUsername());
                    if (imUser == null) {
                        return;
                    }
                    Msg msg = new Msg();
                    // One random id is both messageid and appmessageid and is also the id sent to
                    // the server, so the stored copy and the sent stanza carry the same id.
                    String messageId = UUID.randomUUID().toString();
                    msg.setMessageid(messageId);
                    msg.setAppmessageid(messageId);
                    msg.setImUserID(imUser.getImUserID());
                    msg.setImUser(imUser);
                    msg.setBody(body);
                    msg.setType(MsgType.TYPE.CHAT.toString());
                    msg.setFromMe(1);
                    msg.setTime(IMManager.getServerTime());
                    try {
                        // Sending comes before storing, so the stored state is 0 when sendMessage
                        // returned and -2 when it threw.
                        IMManager.getInstance().sendMessage(imUser.getUsername(), messageId, body, msg.getType(), 0, 0);
                        msg.setSendState(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.setSendState(-2);
                    }
                    // The message and the conversation's last-message fields are written in one
                    // transaction. copyToRealmOrUpdate replaces any stored message with the same
                    // id.
                    messageDao.mRealm.beginTransaction();
                    messageDao.mRealm.copyToRealmOrUpdate(msg);
                    imUser.setBody(body);
                    imUser.setMessage_type(msg.getType());
                    imUser.setIs_from_me("1");
                    imUser.setAppmessageid(messageId);
                    imUser.setTime(msg.getTime());
                    messageDao.mRealm.commitTransaction();
                } finally {
                    // Also runs on the early return above, so the Realm is closed on every path.
                    messageDao.closeRealm();
                }
            }
        }.enqueue();
    }
}
