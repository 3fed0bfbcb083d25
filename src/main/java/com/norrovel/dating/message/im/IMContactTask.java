package com.norrovel.dating.message.im;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.IMContactUIEvent;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.model.Msg;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.util.XmppStringUtils;
import org.jivesoftware.smackx.forward.packet.Forwarded;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the conversation list up to date from the account's message archive on the chat server:
 * going back from the newest message until page × size members are found, the newest message
 * with each of them is stored. mode 0 refreshes the first page and answers uiState 0; mode 4 loads
 * page and answers uiState 4, or 6 when the archive has no more members.
 */
public class IMContactTask extends IMCommonTaskThread.Task {

    /**
     * Messages read from the archive per request.
     */
    private static final int ARCHIVE_PAGE = 50;

    private final String myId;
    private final int mode;
    private final int page;
    private final int size;

    public IMContactTask(String myId, int mode, int size) {
        this(myId, mode, 1, size);
    }

    public IMContactTask(String myId, int mode, int page, int size) {
        this.myId = myId;
        this.mode = mode;
        this.page = page;
        this.size = size;
    }

    @Override
    public void run() {
        IMContactUIEvent event = new IMContactUIEvent();
        event.uiState = mode;
        event.page = page;
        boolean complete = false;
        MessageDao messageDao = new MessageDao();
        try {
            // Members to find before stopping, e.g. page 3 with size 20 gives 60. Whole archive
            // pages are read, so newest can end up holding more than wanted.
            int wanted = page * size;
            // The newest message with each member, oldest pages read last.
            Map<String, Forwarded> newest = new HashMap<>();
            Date end = null;
            while (newest.size() < wanted) {
                IMUtils.HistoryPage history = IMUtils.queryArchive(null, null, null, end, ARCHIVE_PAGE);
                List<Forwarded> messages = history.messages;
                // Each archive page lists oldest first. Walking from its end, the first message
                // seen with a peer is the newest one with him, and later ones never replace it.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Forwarded forwarded = messages.get(i);
                    if (!(forwarded.getForwardedPacket() instanceof Message)) {
                        continue;
                    }
                    Message message = (Message) forwarded.getForwardedPacket();
                    String peer = peerOf(message);
                    if (peer != null && !newest.containsKey(peer)) {
                        newest.put(peer, forwarded);
                    }
                }
                // An empty page also ends the loop; otherwise end would not move and the same
                // request would repeat.
                if (history.complete || messages.isEmpty()) {
                    complete = true;
                    break;
                }
                // The next request asks for what came before the oldest message of this one.
                end = new Date(IMUtils.getStamp(messages.get(0)).getTime() - 1000);
            }
            for (Map.Entry<String, Forwarded> entry : newest.entrySet()) {
                Forwarded forwarded = entry.getValue();
                // Only Message packets were put in newest, so this cast holds.
                Message message = (Message) forwarded.getForwardedPacket();
                Date time = IMUtils.getStamp(forwarded);
                Msg msg = IMManager.getInstance().saveMessage(messageDao, message, time, true);
                // A conversation deleted after this message stays deleted. The deletion time is
                // read after the save, so a deletion made while this refresh ran is honoured too.
                Date deleted = msg == null ? null : IMManager.getDeletedTime(msg.getImUser().getUserid());
                // A message stamped exactly at the deletion time counts as deleted too. The
                // conversation goes, not only this message.
                if (deleted != null && !time.after(deleted)) {
                    messageDao.deleteIMUser(msg.getImUserID());
                } else if (msg != null) {
                    event.isUpdated = true;
                }
            }
            // 6 only when the archive ran out before page × size members were found; a full page
            // keeps 4.
            if (mode == 4 && complete && newest.size() < wanted) {
                event.uiState = 6;
            }
        } catch (Exception e) {
            // On any failure the event is still posted, with whatever was stored before it.
            e.printStackTrace();
        } finally {
            // Closed before the event goes out, whether or not the refresh succeeded.
            messageDao.closeRealm();
        }
        EventBus.getDefault().post(event);
    }

    /**
     * The username of the other side of a one-to-one message; null for anything else.
     */
    private String peerOf(Message message) {
        if (message.getBody() == null || message.getFrom() == null || message.getTo() == null
                || message.getType() == Message.Type.groupchat) {
            return null;
        }
        String from = XmppStringUtils.parseLocalpart(message.getFrom());
        String to = XmppStringUtils.parseLocalpart(message.getTo());
        String me = App.getUser_2().getUsername();
        return from != null && from.equalsIgnoreCase(me) ? to : from;
    }
}
