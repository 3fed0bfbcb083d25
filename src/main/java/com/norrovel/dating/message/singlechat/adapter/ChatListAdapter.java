/*
 * Backs a chat screen's list with a window over the newest messages in a shared Msg list and picks
 * a row layout per message. getCount and getItem show only the last showSize messages, so rows
 * stay in list order but start at an offset into the list. getItemViewType turns the sender side
 * and message type into one of the codes below 20, and getView passes that code to a per-type row
 * adapter with the recycled view. Each row also gets a time-stamp flag and a head-click listener
 * for its side before it is drawn.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;
import com.norrovel.dating.message.util.IMTool;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    /**
     * Passed to every row adapter and to both head-click listeners.
     */
    private BaseActivity context;
    /**
     * Backing list held by reference, not copied. The visible window is taken from its tail, so
     * the newest messages are assumed to be at the end.
     */
    private List<Msg> msgList;

    /**
     * Per-call holder, set in getView to the sent or received listener just before the row is
     * built.
     */
    private AdapterUtils.OnHeadClickListener onHeadClickListener = null;
    private AdapterUtils.OnHeadClickListener onReceiveMsgHeadListener = null;
    private AdapterUtils.OnHeadClickListener onSendMsgHeadListener = null;

    /**
     * The chat partner. Used by both head listeners and by the album row adapters for codes 11 and
     * 16.
     */
    private IMUser userInfo;//当前和自己聊天的对象

    /**
     * Only reaches the received-wink row adapter (code 3).
     */
    private UserInfoXMPPBean mUserInfoXMPPBean;//当前登陆的用户消息
    /**
     * Passed only to the sent text row (code 0) and the sent image row (code 8).
     */
    private MessageChatResend resend;//消息失败，开始重新发送

    /**
     * Requested number of newest messages to show. It starts at 0, so the list stays empty until
     * setShowSize is called.
     */
    private int showSize = 0;

    /**
     * Callback for sending a failed message again. The Runnable is handed on with the message to
     * whatever implements it.
     */
    public interface MessageChatResend {
        void sendMessageAgain(final Msg paramMessage, final Runnable runnable);//重新发送消息
    }

    /**
     * Only reaches the received-wink row. It must be set before those rows are drawn, or they
     * receive null.
     */
    private View mContentView;

    private AdapterUtils.RefreshUI mRefreshUI;

    /**
     * Builds two head listeners that differ only in the boolean, true for sent. isShowDelete is
     * applied to both listeners and is not kept anywhere else.
     */
    public ChatListAdapter(BaseActivity context, List<Msg> msgList, IMUser userInfo,
                           UserInfoXMPPBean mUserInfoXMPPBean, MessageChatResend resend, AdapterUtils.RefreshUI mRefreshUI, boolean isShowDelete) {
        super();

        this.context = context;
        this.msgList = msgList;
        this.userInfo = userInfo;
        this.mUserInfoXMPPBean = mUserInfoXMPPBean;
        this.resend = resend;
        this.mRefreshUI = mRefreshUI;

        //接收和发送消息的头像点击监听
        onReceiveMsgHeadListener = new AdapterUtils.OnHeadClickListener(context, userInfo, false, isShowDelete);
        onSendMsgHeadListener = new AdapterUtils.OnHeadClickListener(context, userInfo, true, isShowDelete);
    }

    public void setContentView(View mContentView) {
        this.mContentView = mContentView;
    }

    @Override
    public int getCount() {
        // Returns the smaller of showSize and the list size, so asking for more than exists is
        // safe. For example, showSize 30 with 12 messages gives 12.
        return showSize > msgList.size() ? msgList.size() : showSize;
    }

    /**
     * Returns the count that results after clamping, which can be less than the requested size.
     */
    public int setShowSize(int size) {
        showSize = size;
        return getCount();
    }

    public int getShowSize() {
        return getCount();
    }

    /**
     * Exposes the live backing list. Changes made through it show up only after the adapter is
     * told that the data changed.
     */
    public List<Msg> getColl() {
        return msgList;
    }

    @Override
    public Msg getItem(int position) {
        // Maps a visible position onto the tail of the list. For example, with 50 messages and a
        // count of 20, position 0 reads index 30 and position 19 reads index 49.
        return msgList.get(msgList.size() - getCount() + position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the window or the list
        // shifts.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks decides ties. For a sent message, the wink, mail, match, album and
        // image types win over the HTML body test. For a received message, HTML is tested before
        // CHAT, so a chat whose body is HTML gets 7, not 1.
        int type;
        Msg msg = getItem(position);
        if (msg.getFromMe() == 1) {
            //自己发送的消息
            if (MsgType.TYPE.WINK.toString().equals(msg.getType())) {
                type = 4;//说明是wink类型
            } else if (MsgType.TYPE.EMAIL.toString().equals(msg.getType())) {
                type = 13;
            } else if (MsgType.TYPE.MATCH_SUCCESS.toString().equals(msg.getType())) {
                type = 12;
            } else if (MsgType.TYPE.ALBUM_REQUEST.toString().equals(msg.getType())) {
                type = 14;
            } else if (MsgType.TYPE.ALBUM_ACCEPT.toString().equals(msg.getType())) {
                type = 16;
            } else if (MsgType.TYPE.IMAGE.toString().equals(msg.getType())) {
                type = 8;//用于显示图片
            } else if (IMTool.isMessageHtml(msg.getBody())) {
                //需要过滤一下HTML
                type = 9;
            } else {
                // A sent message with any other type and a plain body falls back to the ordinary
                // sent row.
                type = 0;//发送消息
            }
        } else {
            if (MsgType.TYPE.EMAIL.toString().equals(msg.getType())) {
                type = 2;
            } else if (MsgType.TYPE.WINK.toString().equals(msg.getType())) {
                type = 3;//说明是wink类型
            } else if (MsgType.TYPE.IMAGE.toString().equals(msg.getType())) {
                type = 6;//用于显示图片
            } else if (IMTool.isMessageHtml(msg.getBody())) {
                //需要过滤一下HTML
                type = 7;
            } else if (MsgType.TYPE.CHAT.toString().equals(msg.getType())) {
                type = 1;//说明是普通聊天的文字
            } else if (MsgType.TYPE.ALBUM_REQUEST.toString().equals(msg.getType())) {
                type = 10;//用于显示请求私密相册分享消息
            } else if (MsgType.TYPE.ALBUM_ACCEPT.toString().equals(msg.getType())) {
                type = 11;//用于显示接受私密相册分享消息
            } else if (MsgType.TYPE.MATCH_SUCCESS.toString().equals(msg.getType())) {
                type = 12;//匹配成功消息
            } else if (MsgType.TYPE.SYSINFO.toString().equals(msg.getType())) {
                type = 15;//系统消息
            } else if (MsgType.TYPE.WINK_BEEN_DELETED.toString().equals(msg.getType())) {
                type = 19;//Wink已被删除
            } else {
                // A received message with an unlisted type is drawn as ordinary received text.
                type = 1;
            }
        }
        return type;
    }

    //共20种条目类型
    @Override
    public int getViewTypeCount() {
        // Every code returned by getItemViewType must stay below this value for view recycling to
        // work.
        return 20;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The time stamp shows when this message is more than 180000 ms (3 minutes) after the row
        // above it. For example, 10:00:00 then 10:03:01 gives 181000 and shows the time, while a
        // gap of exactly 3 minutes hides it.
        Msg msg = getItem(position);
        //与上一条消息间隔超过3分钟时显示时间
        if (position >= 1) {
            Msg beforeMessage = getItem(position - 1);
            long offset = msg.getTime().getTime() - beforeMessage.getTime().getTime();
            if (offset > 180000) {
                // The flag is written into the shared Msg object itself, so the row adapters can
                // read it.
                msg.setIsShow(1);
            } else {
                msg.setIsShow(0);
            }
        } else {
            // The first visible row always shows its time, even when older messages exist above
            // the window.
            msg.setIsShow(1);
        }

        //头像监听事件
        if (msg.getFromMe() == 1) {
            // The sent listener is built with true and the received listener with false, so a tap
            // on an avatar behaves according to who sent the message.
            onHeadClickListener = onSendMsgHeadListener;
        } else {
            onHeadClickListener = onReceiveMsgHeadListener;
        }

        int type = getItemViewType(position);


        // Each row adapter receives the recycled view and returns the view to display. The
        // recycled view comes from a row with the same code, because the code comes from
        // getItemViewType.
        switch (type) {
            case 0://显示发送的消息
                SentAdapter sentAdapter = new SentAdapter(context, msg, convertView);
                convertView = sentAdapter.get(resend, onHeadClickListener);
                break;
            case 1://显示接受到的消息
                ReceiveAdapter receiveAdapter = new ReceiveAdapter(context, msg, convertView);
                convertView = receiveAdapter.get(onHeadClickListener);
                break;
            case 2://显示邮件消息
                ReceiveMailAdapter receiveMailAdapter = new ReceiveMailAdapter(context, msg, convertView);
                convertView = receiveMailAdapter.get(onHeadClickListener);
                break;
            case 3://显示Wink信息
                ReceiveWinkAdapter receiveWinkAdapter = new ReceiveWinkAdapter(context, msg, mUserInfoXMPPBean, convertView, mRefreshUI);
                receiveWinkAdapter.setContentView(mContentView);
                convertView = receiveWinkAdapter.get(onHeadClickListener);
                break;
            case 4://显示发布Wink消息
                SentWinkAdapter sentWinkAdapter = new SentWinkAdapter(context, msg, convertView);
                convertView = sentWinkAdapter.get();
                break;
            case 5://未知信息
                UnknownTypeAdapter unknownTypeAdapter = new UnknownTypeAdapter(context, msg, convertView);
                convertView = unknownTypeAdapter.get(onHeadClickListener);
                break;
            case 6://显示接受到的图片
                // Image rows also get the whole message list, not just the one message.
                ReceiveImageAdapter receiveImageAdapter = new ReceiveImageAdapter(context, msgList, msg, convertView);
                convertView = receiveImageAdapter.get(onHeadClickListener);
                break;
            case 7://显示接受到HTML消息
                ReceiveHtmlAdapter receiveHtmlAdapter = new ReceiveHtmlAdapter(context, msg, convertView);
                convertView = receiveHtmlAdapter.get(onHeadClickListener);
                break;
            case 8://显示发布的图片
                SentImageAdapter sentImageAdapter = new SentImageAdapter(context, msgList, msg, convertView);
                // Unlike the sent text row, this row takes the listener first and the resend
                // callback second.
                convertView = sentImageAdapter.get(onHeadClickListener, resend);
                break;
            case 9://显示发布HTML消息
                SentHtmlAdapter sentHtmlAdapter = new SentHtmlAdapter(context, msg, convertView);
                convertView = sentHtmlAdapter.get(onHeadClickListener);
                break;
            case 10://显示请求私密相册分享消息
                RequestAlbumAdapter requestAlbumAdapter = new RequestAlbumAdapter(context, msg, convertView);
                convertView = requestAlbumAdapter.get(onHeadClickListener);
                break;
            case 11://显示接受私密相册分享消息
                ReceiveAlbumAdapter receiveAlbumAdapter = new ReceiveAlbumAdapter(context, msg, userInfo, convertView);
                convertView = receiveAlbumAdapter.get();
                break;
            case 12://显示匹配成功消息
                MatchMessageAdapter matchMessageAdapter = new MatchMessageAdapter(context, msg, convertView);
                convertView = matchMessageAdapter.get();
                break;
            case 13://发送邮件消息类型
                SendMailAdapter sendMailAdapter = new SendMailAdapter(context, msg, convertView);
                convertView = sendMailAdapter.get(onHeadClickListener);
                break;
            case 14://显示发布私密相册消息
                SentAlbumAdapter sentAlbumAdapter = new SentAlbumAdapter(context, msg, convertView);
                convertView = sentAlbumAdapter.get(onHeadClickListener);
                break;
            case 15://系统消息
                SystemInfoAdapter systemInfoAdapter = new SystemInfoAdapter(context, msg, convertView);
                convertView = systemInfoAdapter.get(onHeadClickListener);
                break;
            case 16://显示分享私密相册消息
                ShareAlbumAdapter shareAlbumAdapter = new ShareAlbumAdapter(context, msg, userInfo, convertView);
                convertView = shareAlbumAdapter.get();
                break;
            case 17:
                ReceiveQualityAdapter receiveQualityAdapter = new ReceiveQualityAdapter(context, msg, convertView);
                convertView = receiveQualityAdapter.get(onHeadClickListener);
                break;
            case 18:
                SentQualityAdapter sentQualityAdapter = new SentQualityAdapter(context, msg, convertView);
                convertView = sentQualityAdapter.get(onHeadClickListener);
                break;
            case 19:
                WinkBeenDeletedAdapter winkBeenDeletedAdapter = new WinkBeenDeletedAdapter(context, msg, convertView);
                convertView = winkBeenDeletedAdapter.get();
                break;
            default:
                break;
        }

        return convertView;
    }
}
