package com.norrovel.dating.message.db;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.repository.RealmHelper;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Reads and writes the message database of the signed-in user through its own Realm instance,
 * which the caller closes with closeRealm when done.
 */
public class MessageDao {

    /**
     * A Realm instance belongs to the thread that opened it. Use and close a MessageDao on the
     * thread that created it.
     */
    public Realm mRealm;

    public MessageDao() {
        mRealm = RealmHelper.getInstance();
    }

    public void closeRealm() {
        // Checked so that closing twice is harmless.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    public boolean isClosed() {
        return mRealm == null || mRealm.isClosed();
    }

    private String myId() {
        // Conversations are scoped to the signed-in user through this id. getIMUser(String) and
        // the message queries do not filter by it.
        return App.getUser_2().getUsr_id();
    }

    private void save(final RealmModel object) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The model needs a primary key; a stored row with the same key is overwritten.
                realm.copyToRealmOrUpdate(object);
            }
        });
    }

    // ---- chat partners ----

    /**
     * Every conversation of the signed-in user, newest first.
     */
    public RealmResults<IMUser> getIMUser() {
        return mRealm.where(IMUser.class).equalTo("myId", myId()).findAllSorted("time", Sort.DESCENDING);
    }

    /**
     * The conversation list, newest first; the Live Support and MM Counselor accounts are left
     * out unless this app shows them.
     */
    public RealmResults<IMUser> getIMUsers(boolean isShowMMCounselor) {
        if (isShowMMCounselor) {
            return getIMUser();
        }
        // Both names are excluded ignoring case, so "livesupport" is left out too.
        return mRealm.where(IMUser.class).equalTo("myId", myId())
                .notEqualTo("username", "LiveSupport", Case.INSENSITIVE)
                .notEqualTo("username", "MMCounselor", Case.INSENSITIVE)
                .findAllSorted("time", Sort.DESCENDING);
    }

    public IMUser getIMUser(String imUserID) {
        return mRealm.where(IMUser.class).equalTo("imUserID", imUserID).findFirst();
    }

    public IMUser getIMUserByUserName(String username) {
        return mRealm.where(IMUser.class).equalTo("myId", myId()).equalTo("username", username, Case.INSENSITIVE).findFirst();
    }

    public void insertOrUpdate(IMUser imUser) {
        save(imUser);
    }

    public void saveOrUpdate(IMUser imUser) {
        save(imUser);
    }

    /**
     * Removes the conversation and its messages.
     */
    public void deleteIMUser(final String imUserID) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Messages and conversation go in one transaction, so both are removed or neither
                // is.
                realm.where(Msg.class).equalTo("imUserID", imUserID).findAll().deleteAllFromRealm();
                realm.where(IMUser.class).equalTo("imUserID", imUserID).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Removes every conversation of the signed-in user and their messages.
     */
    public void deleteAllIMUser() {
        final String myId = myId();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Each conversation's messages are removed first; the conversations themselves are
                // removed after the loop.
                for (IMUser imUser : realm.where(IMUser.class).equalTo("myId", myId).findAll()) {
                    realm.where(Msg.class).equalTo("imUserID", imUser.getImUserID()).findAll().deleteAllFromRealm();
                }
                realm.where(IMUser.class).equalTo("myId", myId).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Number of conversations in which the other side has written at least once.
     */
    public int countReceivedConversations() {
        int count = 0;
        for (IMUser imUser : getIMUser()) {
            // fromMe 0 marks a message from the other side. This runs one count query per
            // conversation.
            if (mRealm.where(Msg.class).equalTo("imUserID", imUser.getImUserID()).equalTo("fromMe", 0).count() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unread messages of all conversations and group chats.
     */
    public int getAllUnreadMsgCount() {
        int count = 0;
        for (IMUser imUser : getIMUser()) {
            // A conversation with no count yet adds nothing.
            if (imUser.getNewMsgCount() != null) {
                count += imUser.getNewMsgCount();
            }
        }
        for (GroupChatBean groupChatBean : mRealm.where(GroupChatBean.class).findAll()) {
            count += groupChatBean.getNewMsgCount();
        }
        return count;
    }

    // ---- messages ----

    /**
     * The messages of a conversation, oldest first; the answer follows later writes.
     */
    public RealmResults<Msg> getMsgList(String imUserID) {
        return mRealm.where(Msg.class).equalTo("imUserID", imUserID).findAllSorted("time", Sort.ASCENDING);
    }

    /**
     * The match notices of a conversation.
     */
    public RealmResults<Msg> getAllMatch(String imUserID) {
        return mRealm.where(Msg.class).equalTo("imUserID", imUserID)
                .equalTo("type", MsgType.TYPE.MATCH_SUCCESS.toString()).findAll();
    }

    public Msg getMsgByAppMessageId(String appmessageid) {
        return mRealm.where(Msg.class).equalTo("appmessageid", appmessageid).findFirst();
    }

    public Msg getMsgByMessageId(String messageid) {
        return mRealm.where(Msg.class).equalTo("messageid", messageid).findFirst();
    }

    public void saveMsg(Msg msg) {
        save(msg);
    }

    public void deleteImageMsg(final String messageid) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(Msg.class).equalTo("messageid", messageid).findAll().deleteAllFromRealm();
            }
        });
    }

    // ---- chat room and group chats ----

    public IMUserBean getRoomIMUser(String username) {
        return mRealm.where(IMUserBean.class).equalTo("myId", myId()).equalTo("username", username, Case.INSENSITIVE).findFirst();
    }

    public RoomMsg getRoomMsgByMessageID(String messageid) {
        if (messageid == null) {
            return null;
        }
        return mRealm.where(RoomMsg.class).equalTo("messageid", messageid).findFirst();
    }

    public RoomMsg getLatestRoomMsg(String groupChatName) {
        RealmResults<RoomMsg> list = getRoomMsgList(groupChatName);
        // The list is sorted oldest first, so last() is the newest message; an empty group gives
        // null.
        return list.isEmpty() ? null : list.last();
    }

    /**
     * The messages of a group chat, oldest first; the answer follows later writes.
     */
    public RealmResults<RoomMsg> getRoomMsgList(String groupChatName) {
        // Group names match ignoring case here, as in lookup and delete, so names that differ only
        // in case are the same group.
        return mRealm.where(RoomMsg.class).equalTo("groupChatName", groupChatName, Case.INSENSITIVE).findAllSorted("time", Sort.ASCENDING);
    }

    /**
     * Stores the message; one without an id gets the id of its time.
     */
    public void saveRoomMsg(RoomMsg roomMsg) {
        if (roomMsg.getMessageid() == null) {
            // Example: group "g1" with a message time of 1000 ms gets "g1/1000". Two messages of
            // one group with the same time get the same id, and the second overwrites the first.
            // Without a time, nanoTime is used. The id is set on the caller's object too.
            roomMsg.setMessageid(roomMsg.getGroupChatName() + "/" + (roomMsg.getTime() == null ? System.nanoTime() : roomMsg.getTime().getTime()));
        }
        save(roomMsg);
    }

    public GroupChatBean getGroupChatByName(String groupChatName) {
        return mRealm.where(GroupChatBean.class).equalTo("groupChatName", groupChatName, Case.INSENSITIVE).findFirst();
    }

    public void saveOrUpdate(GroupChatBean groupChatBean) {
        save(groupChatBean);
    }

    /**
     * Removes the group chat and its messages.
     */
    public void deleteGroupChat(final String groupChatName) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(RoomMsg.class).equalTo("groupChatName", groupChatName, Case.INSENSITIVE).findAll().deleteAllFromRealm();
                realm.where(GroupChatBean.class).equalTo("groupChatName", groupChatName, Case.INSENSITIVE).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Marks every message of the group chat read and clears its unread count.
     */
    public void clearGroupChatUnread(final String groupChatName) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GroupChatBean bean = realm.where(GroupChatBean.class).equalTo("groupChatName", groupChatName, Case.INSENSITIVE).findFirst();
                // A group that is not stored is left as is.
                if (bean != null) {
                    bean.setNewMsgCount(0);
                }
            }
        });
    }
}
