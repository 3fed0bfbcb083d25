/*
 * Loads the partner in getExtraData, either the stored row or an unstored IMUser built from the
 * intent. initUI, which reads chatUser and so must run after getExtraData, registers with
 * IMManager, opens a Smack chat and fetches the partner's profile. The two shared fields chatUser
 * and isIMUserNull decide whether the partner is written inside a Realm transaction or changed
 * directly. Sending stores the message in the "sending" state on the UI thread's database. A
 * background task then uploads any image, sends the message and records "sent" or "failed" through
 * a database instance of its own. clearTask and closeDb release what the screen holds.
 */
package com.norrovel.dating.message.singlechat.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.ResultBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.event.RefuseApproveEvent;
import com.norrovel.dating.lib.event.SendMessageEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.http.HttpApiClient;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.IMUtils;
import com.norrovel.dating.message.im.MsgChangedListener;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.im.iq.DeleteMsgSendIQ;
import com.norrovel.dating.message.im.provider.MsgHistoryProvider;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.ImageBean;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.IMTool;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.forward.packet.Forwarded;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmResults;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Data side of the one-to-one chat screen: the chat partner and his messages in the database,
 * history from the chat server, sending, and the partner's profile actions (block, share private
 * photos). The screen itself is ChatActivity.
 * Extras: "messageUserID" (the partner's user id) or "messageUserProfile" (his profile, for a
 * first message), "is_show_keyboard", "extra_open_from".
 */
public abstract class ChatDataActivity extends ToolbarActivity implements ChatMessageListener {

    /**
     * Send states of my messages: sent, sending, failed.
     */
    private static final int STATE_SENT = 0;
    private static final int STATE_SENDING = -7;
    private static final int STATE_FAILED = -2;

    /**
     * The chat partner; not stored yet (isIMUserNull) when no message was exchanged with him.
     */
    protected IMUser chatUser;
    /**
     * True while chatUser is an unmanaged object. storeChatUser clears it, and deleteConversion
     * sets it again.
     */
    protected boolean isIMUserNull = false;
    /**
     * Built from chatUser in initUI. Its blocked flag is then replaced by the server's answer.
     */
    protected UserProfileItemBean mUserProfileItemBean;
    /**
     * True once the partner's info has been loaded from the server.
     */
    protected boolean mIsLoadNon = false;
    protected boolean isShowKeyboard = true;
    protected String openFrom;

    /**
     * Owned by this screen and used on the UI thread. Background tasks open their own MessageDao,
     * because a Realm instance belongs to the thread that opened it. Closed in closeDb.
     */
    private MessageDao messageDao;
    /**
     * Kept so that a newer request or clearTask can cancel the pending one.
     */
    private Call<UserInfoXMPPBean> userInfoCall;
    private Chat chat;

    public abstract void onOpenProfile(boolean isSuccess);

    /**
     * Called with "0" and the bean on success, and with the server's error code and null on error.
     * It is not called once the screen is finishing.
     */
    public abstract void updatedUI(String errorCode, UserInfoXMPPBean userInfoXMPPBean);

    public abstract void isSharePhotos(boolean isShare, boolean showToast, boolean isDeleteAll);

    /**
     * Called only with true, and only after a block (not an unblock) succeeds on the server.
     */
    public abstract void onUserBlocked(boolean isSuccess);

    @Override
    protected void getExtraData() {
        messageDao = new MessageDao();
        isShowKeyboard = getIntent().getBooleanExtra("is_show_keyboard", true);
        openFrom = getIntent().getStringExtra("extra_open_from");
        // Needs a signed-in user, because App.getUser_2() is dereferenced without a check.
        String myId = App.getUser_2().getUsr_id();
        // -1 means the extra is absent, and the profile extra's id is then used instead.
        int userId = getIntent().getIntExtra("messageUserID", -1);
        UserProfileItemBean profile = (UserProfileItemBean) getIntent().getSerializableExtra("messageUserProfile");
        if (userId == -1 && profile != null && !TextUtils.isEmpty(profile.getUsr_id())) {
            // parseInt throws for an id that is not a number.
            userId = Integer.parseInt(profile.getUsr_id());
        }
        // The same key form as the IMUser constructor, so myId "12" and user 345 look up "12345".
        chatUser = messageDao.getIMUser(myId + userId);
        isIMUserNull = chatUser == null;
        if (chatUser == null) {
            // A first chat: the partner is kept unstored until a message is sent.
            chatUser = new IMUser(myId, userId);
            chatUser.setNewMsgCount(0);
            if (profile != null) {
                chatUser.setUsername(profile.getUsername());
                chatUser.setGender(profile.getGender());
                chatUser.setAge(profile.getAge());
                chatUser.setCity(profile.getCity());
                chatUser.setState(profile.getState());
                chatUser.setCountry(profile.getCountry());
                chatUser.setOnline(profile.getOnline());
                chatUser.setIsGuest(profile.getIsGuest());
                if (profile.getPicture() != null) {
                    chatUser.setPhoto(profile.getPicture().getPicture());
                }
            }
        }
    }

    @Override
    protected void initUI() {
        ((IMCommonTaskThread) IMManager.getInstance().getCommonThread()).mIMUserID = chatUser.getImUserID();
        // Registered only when the concrete screen implements the listener. It is cleared again in
        // clearTask.
        if (this instanceof MsgChangedListener) {
            IMManager.getInstance().setMsgChangedListener((MsgChangedListener) this);
        }
        mUserProfileItemBean = IMTool.iMUserToUserProfileItemBean(chatUser);
        // A first guess from the stored row, replaced when getChatUser answers.
        mUserProfileItemBean.setBlocked("1".equals(chatUser.getBlock_by_me()));
        // A JID is built from the username, so with no username known no Smack chat is opened and
        // processMessage is not called for this screen.
        if (!TextUtils.isEmpty(chatUser.getUsername())) {
            // The partner's messages are also handed to this screen while it is open.
            chat = ChatManager.getInstanceFor(IMManager.getInstance().getConnection()).createChat(IMManager.getJIDName(chatUser.getUsername()), this);
        }
        getChatUser();
    }

    /**
     * The messages with the partner, oldest first; the list follows later writes.
     */
    protected RealmResults<Msg> getMsgList() {
        // Live results on the UI thread's Realm, so the caller must stop using them after closeDb.
        return messageDao.getMsgList(chatUser.getImUserID());
    }

    /**
     * Loads the partner's info from the server and hands it to updatedUI ("0" when found, else
     * the server's error code, e.g. "125" for a removed member).
     */
    protected void getChatUser() {
        // Cancels an earlier request so that only one profile request is in flight.
        if (userInfoCall != null) {
            userInfoCall.cancel();
        }
        userInfoCall = RestClient.getIMUserInfo(chatUser.getUserid() + "");
        userInfoCall.enqueue(new CustomCallBack<UserInfoXMPPBean>() {
            @Override
            public void onSuccess(Call<UserInfoXMPPBean> call, final UserInfoXMPPBean bean) {
                // Writing through a closed database would throw, and a finishing screen has
                // nothing to update.
                if (isFinishing() || messageDao.isClosed()) {
                    return;
                }
                writeChatUser(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the known username when the server sends an empty one.
                        if (!TextUtils.isEmpty(bean.getUsername())) {
                            chatUser.setUsername(bean.getUsername());
                        }
                        chatUser.setGender(bean.getGender());
                        chatUser.setAge(bean.getAge());
                        chatUser.setCountry(bean.getCountry());
                        chatUser.setCity(bean.getCity());
                        chatUser.setOnline(bean.getOnline());
                        chatUser.setIsGuest(bean.getIsGuest());
                        // Only "1" means open; null or any other text gives false.
                        chatUser.setOpenProfile("1".equals(bean.getIsOpenProfile()));
                        chatUser.setBlock_by_me(bean.getBlock_by_me());
                        chatUser.setHide_by_me(bean.getHide_by_me());
                        chatUser.setHide_from_me(bean.getHide_from_me());
                        chatUser.setCan_reply(bean.getCan_reply());
                        chatUser.isSharePrivatePhotos = bean.getUser_can_access_my_private_ablum();
                        if (bean.getPicture() != null) {
                            chatUser.setPhoto(bean.getPicture().getPicture());
                        }
                        chatUser.setFetchTime(System.currentTimeMillis());
                    }
                });
                // Kept outside writeChatUser because mUserProfileItemBean is not a Realm object.
                mUserProfileItemBean.setBlocked("1".equals(bean.getBlock_by_me()));
                mIsLoadNon = true;
                updatedUI("0", bean);
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (!isFinishing()) {
                    updatedUI(errorBean.getErrcode(), null);
                }
            }
        });
    }

    /**
     * Asks the server for a page of older history with the partner (the newest page when minDate
     * is null), stores it, and posts an IMChatUIEvent with the new show size. Without a connection
     * only the stored messages are paged.
     */
    protected void syncMessage(final IMUser user, final Date minDate, final int showSize, final int pageSize) {
        // Values are read on the calling thread, because a managed IMUser cannot be read on the
        // task thread.
        final String imUserID = user.getImUserID();
        final Integer userId = user.getUserid();
        final String username = user.getUsername();
        new IMCommonTaskThread.Task() {
            @Override
            public void run() {
                IMChatUIEvent event = new IMChatUIEvent();
                event.chatUserID = userId;
                event.isNewMessage = false;
                event.minDate = minDate;
                boolean complete = false;
                // The task's own database instance, closed in the finally block even when the
                // query fails.
                MessageDao dao = new MessageDao();
                try {
                    if (IMManager.getInstance().isConnected() && !TextUtils.isEmpty(username)) {
                        try {
                            Date deleted = IMManager.getDeletedTime(userId);
                            // The end of the query is inclusive, so the oldest message already
                            // shown is left out.
                            Date end = minDate == null ? null : new Date(minDate.getTime() - 1000);
                            IMUtils.HistoryPage page = IMUtils.queryArchive(null, IMManager.getJIDName(username), deleted, end, pageSize);
                            for (Forwarded forwarded : page.messages) {
                                // The archive answers from the deletion's second: what is stamped
                                // in it went with the deletion.
                                if (forwarded.getForwardedPacket() instanceof Message && (deleted == null || IMUtils.getStamp(forwarded).after(deleted))) {
                                    IMManager.getInstance().saveMessage(dao, (Message) forwarded.getForwardedPacket(), IMUtils.getStamp(forwarded), true);
                                }
                            }
                            // The next page is asked for before this page's first message.
                            if (!page.messages.isEmpty()) {
                                event.minDate = IMUtils.getStamp(page.messages.get(0));
                            }
                            complete = page.complete;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Offline, or with no username, nothing more can come from the server, so
                        // only the stored rows are paged.
                        complete = true;
                    }
                    int stored = dao.getMsgList(imUserID).size();
                    // The newest page with showSize 5 and pageSize 20 gives 20. An older page with
                    // showSize 20 and pageSize 20 gives 40.
                    event.showSize = minDate == null ? Math.max(showSize, pageSize) : showSize + pageSize;
                    // For example, the server reports complete, 40 rows are to be shown and 35 are
                    // stored, so no further refresh is needed.
                    event.isNoNeedRefresh = complete && event.showSize >= stored;
                } finally {
                    dao.closeRealm();
                }
                // Posted after the database is closed, on success and on failure alike.
                EventBus.getDefault().post(event);
            }
        }.enqueue();
    }

    /**
     * Checks the chat connection before sending; when it is down a new sign-in is started and
     * the user is told to try again.
     */
    protected boolean checkIMConnection(Context context) {
        if (!Utils.isConnect(context)) {
            ToastUtils.textToastOnce(context, R.string.network_offline);
            return false;
        }
        if (!IMManager.getInstance().isConnected()) {
            ToastUtils.textToastOnce(context, R.string.tips_reconnect);
            // A new sign-in is requested, but this call still returns false, so the user has to
            // send again.
            RestClient.login(StartServiceType.TYPE.RESTART.toString());
            return false;
        }
        return true;
    }

    /**
     * Stores a message of mine and sends it: text as it is, an image (content is the file's path)
     * after uploading it.
     */
    protected void sendMsg(Context context, String content, MsgType.TYPE type) {
        // Must come first, so that chatUser is the stored object whose summary saveSentMsg updates
        // in its transaction.
        storeChatUser();
        final Msg msg = new Msg();
        // The same UUID serves as both ids, and resendMsg sends again under it.
        String messageId = UUID.randomUUID().toString();
        msg.setMessageid(messageId);
        msg.setAppmessageid(messageId);
        msg.setImUserID(chatUser.getImUserID());
        msg.setImUser(chatUser);
        msg.setType(type.toString());
        msg.setFromMe(1);
        // Server time keeps my messages in order with those stamped by the server.
        msg.setTime(IMManager.getServerTime());
        msg.setSendState(STATE_SENDING);
        if (type == MsgType.TYPE.IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the size is read, without loading pixels. Android sets outWidth and outHeight
            // to -1 when the file cannot be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(content, options);
            msg.setIx(options.outWidth);
            msg.setIy(options.outHeight);
            msg.setBody(content.startsWith("file://") ? content : "file://" + content);
        } else {
            msg.setBody(content);
        }
        final Msg stored = saveSentMsg(msg);
        EventBus.getDefault().post(new SendMessageEvent());
        postNewMessage();
        // The raw content is passed rather than the stored body, so for an image the task gets the
        // path it decodes.
        send(stored.getMessageid(), type, content);
    }

    /**
     * Sends a failed message again under the same id.
     */
    protected void resendMsg(Msg msg) {
        // Any type other than IMAGE is sent again as CHAT.
        MsgType.TYPE type = MsgType.TYPE.IMAGE.toString().equals(msg.getType()) ? MsgType.TYPE.IMAGE : MsgType.TYPE.CHAT;
        String content = msg.getBody();
        if (type == MsgType.TYPE.IMAGE && content != null && content.startsWith("file://")) {
            content = content.substring("file://".length());
        }
        final String messageId = msg.getMessageid();
        // The "sending" state is shown before the task runs.
        updateSendState(messageId, STATE_SENDING, null);
        send(messageId, type, content);
    }

    private void send(final String messageId, final MsgType.TYPE type, final String content) {
        // Read on the calling thread for the same reason as in syncMessage.
        final String username = chatUser.getUsername();
        new IMCommonTaskThread.Task() {
            @Override
            public void run() {
                String body = content;
                int ix = 0;
                int iy = 0;
                try {
                    // Content starting with "http" is already on the server and is sent as it is.
                    if (type == MsgType.TYPE.IMAGE && !content.startsWith("http")) {
                        Bitmap bitmap = BitmapFactory.decodeFile(content);
                        if (bitmap == null) {
                            throw new IllegalStateException("image not readable: " + content);
                        }
                        ix = bitmap.getWidth();
                        iy = bitmap.getHeight();
                        // Runs synchronously on the task thread. A missing body or an empty
                        // address is treated as a failure below.
                        Response<ImageBean> response = HttpApiClient.uploadImage(bitmap).execute();
                        ImageBean image = response.body();
                        if (image == null || TextUtils.isEmpty(image.getUrl())) {
                            throw new IllegalStateException("image upload failed");
                        }
                        body = image.getUrl();
                    }
                    IMManager.getInstance().sendMessage(username, messageId, body, type.toString(), ix, iy);
                    // The address is passed only for images, so that body and link both point to
                    // the server copy.
                    updateSendState(messageId, STATE_SENT, type == MsgType.TYPE.IMAGE ? body : null);
                } catch (Exception e) {
                    e.printStackTrace();
                    updateSendState(messageId, STATE_FAILED, null);
                }
            }
        }.enqueue();
    }

    /**
     * Stores the message and makes it the conversation's last message.
     */
    private Msg saveSentMsg(final Msg msg) {
        // A one-element array, because the anonymous transaction cannot assign a local variable.
        final Msg[] stored = new Msg[1];
        messageDao.mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The managed copy is returned; the msg passed in stays unmanaged.
                stored[0] = realm.copyToRealmOrUpdate(msg);
                chatUser.setBody(msg.getBody());
                chatUser.setMessage_type(msg.getType());
                chatUser.setIs_from_me("1");
                chatUser.setAppmessageid(msg.getMessageid());
                chatUser.setTime(msg.getTime());
            }
        });
        return stored[0];
    }

    /**
     * Sets the send state of my message (and, for an uploaded image, its address) from any thread.
     */
    private static void updateSendState(final String messageId, final int state, final String url) {
        // A fresh instance, because this runs on the task thread as well as on the UI thread.
        MessageDao dao = new MessageDao();
        try {
            dao.mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Msg msg = realm.where(Msg.class).equalTo("messageid", messageId).findFirst();
                    // A row deleted in the meantime, for example by deleteConversion, makes this a
                    // no-op.
                    if (msg != null) {
                        msg.setSendState(state);
                        if (url != null) {
                            msg.setBody(url);
                            msg.setLink(url);
                        }
                    }
                }
            });
        } finally {
            dao.closeRealm();
        }
    }

    private void postNewMessage() {
        IMChatUIEvent event = new IMChatUIEvent();
        event.chatUserID = chatUser.getUserid();
        event.isNewMessage = true;
        EventBus.getDefault().post(event);
    }

    /**
     * A first chat stores the partner when the first message goes out.
     */
    private void storeChatUser() {
        if (isIMUserNull) {
            messageDao.mRealm.beginTransaction();
            // chatUser is replaced by the managed copy, and from then on writeChatUser changes it
            // inside transactions.
            chatUser = messageDao.mRealm.copyToRealmOrUpdate(chatUser);
            messageDao.mRealm.commitTransaction();
            isIMUserNull = false;
        }
    }

    /**
     * Changes the partner's fields, in a transaction when he is stored.
     */
    private void writeChatUser(final Runnable change) {
        // An unmanaged object is changed directly. A managed one needs a write transaction, or
        // Realm throws.
        if (isIMUserNull) {
            change.run();
        } else {
            messageDao.mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    change.run();
                }
            });
        }
    }

    protected void setMessageReaded(final Msg msg) {
        if (messageDao.isClosed()) {
            return;
        }
        messageDao.mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // msg must belong to messageDao's Realm for this change to be stored.
                msg.setUnread(0);
                chatUser.setNewMsgCount(0);
            }
        });
    }

    protected void updateMsgBlockState(final String blockState) {
        writeChatUser(new Runnable() {
            @Override
            public void run() {
                chatUser.setBlock_by_me(blockState);
                // "1" gives 1; null or any other value gives 0.
                chatUser.setBlock("1".equals(blockState) ? 1 : 0);
            }
        });
    }

    /**
     * Deletes the history with the partner: on the server (kept as the time of the deletion) and
     * here; the unread total is posted again.
     */
    protected void deleteConversion() {
        final Integer userId = chatUser.getUserid();
        new IMCommonTaskThread.Task() {
            @Override
            public void run() {
                // Offline, the server copy is kept, but the local rows below are still deleted.
                if (!IMManager.getInstance().isConnected()) {
                    return;
                }
                DeleteMsgSendIQ iq = new DeleteMsgSendIQ(String.valueOf(userId));
                iq.setFrom(IMManager.getJIDName(App.getUser_2().getUsername()));
                // Removing the provider before adding it replaces any earlier registration, so the
                // answer is parsed by MsgHistoryProvider.
                ProviderManager.removeIQProvider(DeleteMsgSendIQ.ElementName, DeleteMsgSendIQ.NameSpace);
                ProviderManager.addIQProvider(DeleteMsgSendIQ.ElementName, DeleteMsgSendIQ.NameSpace, new MsgHistoryProvider());
                try {
                    // Waits for the server's reply and throws on an error or timeout. That is only
                    // logged, so the local delete is not undone.
                    IMManager.getInstance().getConnection().createPacketCollectorAndSend(iq).nextResultOrThrow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.enqueue();
        if (!isIMUserNull) {
            // An unmanaged copy with depth 0 keeps the partner's plain fields usable after his row
            // is deleted below.
            chatUser = messageDao.mRealm.copyFromRealm(chatUser, 0);
        }
        IMManager.keepDeletedTime(chatUser.getImUserID());
        messageDao.deleteIMUser(chatUser.getImUserID());
        // The next send stores the partner again through storeChatUser.
        isIMUserNull = true;
        // Recounted after the delete, then written to the cached notice and posted.
        int count = messageDao.getAllUnreadMsgCount();
        App.getInstance().cache_noticeBean.message_count = count;
        NoticeEvent noticeEvent = new NoticeEvent();
        noticeEvent.messagePoint = count;
        EventBus.getDefault().post(noticeEvent);
    }

    /**
     * Shows my profile to everyone again; onOpenProfile tells how it went.
     */
    protected void openProfile() {
        RestClient.changeProfilePrivacy(null, "0", "0", null).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // On success the two local privacy flags are cleared to match the server.
                LockSharedpreferences.saveHideToAll(mContext, false);
                LockSharedpreferences.saveShowtofavoriteonly(mContext, false);
                EventUtils.post(new OpenProfileEvent());
                onOpenProfile(true);
            }

            @Override
            public void onError(BaseBean errorBean) {
                onOpenProfile(false);
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                onOpenProfile(false);
            }
        });
    }

    /**
     * Blocks the partner, or unblocks him when he is blocked; with confirm a block is asked
     * first. The new state is posted as a UserBlockEvent.
     */
    protected void blockUser(boolean confirm) {
        // block_by_me "1" gives false, meaning unblock, which never asks for confirmation.
        final boolean block = !"1".equals(chatUser.getBlock_by_me());
        if (block && confirm) {
            new CustomAlertDialog(this).builder().setMsg(getString(R.string.message_block_confirm, chatUser.getUsername()))
                    .setPositiveButton(R.string.label_block, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestBlock(true);
                        }
                    }).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } else {
            requestBlock(block);
        }
    }

    private void requestBlock(final boolean block) {
        final String userId = chatUser.getUserid() + "";
        RestClient.block(block ? "block" : "un_block", userId).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                if (block) {
                    onUserBlocked(true);
                }
                // Updates the shared block status with 1 or 0 on both block and unblock.
                Utils.upBlockStatus(chatUser.getUserid(), block ? 1 : 0);
                EventBus.getDefault().post(new UserBlockEvent(userId, block ? "1" : "0"));
            }

            @Override
            public void onError(BaseBean errorBean) {
                // On error nothing is changed, and a toast is shown only when the server gave a
                // message.
                if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(errorBean.getErrmsg());
                }
            }
        });
    }

    protected boolean isCanReply(IMUser user) {
        // A null user, or a can_reply value other than 1, gives false.
        return user != null && user.getCan_reply() == 1;
    }

    /**
     * Whether I have a private photo that is approved (active).
     */
    protected boolean isHasActivePrivatePhoto(List<PictureBean> pictures) {
        if (pictures == null) {
            return false;
        }
        for (PictureBean picture : pictures) {
            // Null entries are skipped, and any entry with active 1 is enough.
            if (picture != null && picture.getActive() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the member access to my private photos and tells him in the chat.
     */
    protected void sharePrivatePhoto(final String userId) {
        RestClient.openPrivateAlbumToUser(userId).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                EventUtils.post(new RefuseApproveEvent(1));
                if (!isFinishing()) {
                    // Sent through sendMsg, so for a first chat the partner is stored at this
                    // point.
                    sendMsg(mContext, getString(R.string.private_photos_access_message_body, chatUser.getUsername()), MsgType.TYPE.CHAT);
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(R.string.Oops_Loading_failed);
            }
        });
    }

    /**
     * Takes the member's access to my private photos away; with showToast the user is told here.
     */
    protected void unSharePrivatePhoto(final String userId, final boolean showToast) {
        RestClient.approvePrivateAlbumRequest(userId).enqueue(new CustomCallBack<ResultBean>() {
            @Override
            public void onSuccess(Call<ResultBean> call, ResultBean response) {
                if (showToast) {
                    ToastUtils.textToast(R.string.toast_stopped_sharing_private_photos);
                }
                // The event carries 0 here, against 1 in sharePrivatePhoto.
                EventUtils.post(new RefuseApproveEvent(0));
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(R.string.Oops_Loading_failed);
            }
        });
    }

    /**
     * The chat is on screen, so the message notifications already shown are taken away.
     */
    protected void managerNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Clears every notification this app shows, not only those of this chat.
            manager.cancelAll();
        }
    }

    /**
     * Stops what this screen started: the profile request and the open-chat marks.
     */
    protected void clearTask() {
        if (userInfoCall != null) {
            userInfoCall.cancel();
        }
        // Cleared even when initUI did not set it, because this screen did not implement the
        // listener.
        IMManager.getInstance().setMsgChangedListener(null);
        if (chat != null) {
            // Closing the chat stops the partner's messages reaching processMessage.
            chat.close();
            chat = null;
        }
    }

    protected void closeDb() {
        if (messageDao != null) {
            messageDao.closeRealm();
        }
    }

    /**
     * Messages of the partner are stored by IMManager as they come in; here a message arriving
     * while the chat is open is marked read.
     */
    @Override
    public void processMessage(Chat chat, Message message) {
        // Without a stanza id, the stored message cannot be found.
        if (message.getStanzaId() == null) {
            return;
        }
        final String messageId = message.getStanzaId();
        // Smack calls this on a connection thread, so the database work is moved to the UI thread,
        // where messageDao's Realm belongs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageDao.isClosed()) {
                    return;
                }
                Msg msg = messageDao.getMsgByMessageId(messageId);
                // Nothing is done when no stored message has this id.
                if (msg != null) {
                    setMessageReaded(msg);
                }
            }
        });
    }
}
