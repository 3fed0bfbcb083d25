package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.constant.im.UserType;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.HtmlEncode;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.CustomTextView;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.adapter.BaseRealmAdapter;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMUtils;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.IMTool;
import com.facebook.drawee.view.SimpleDraweeView;

import io.realm.RealmResults;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * Conversation list backed by Realm results. Only the first allPageSize entries are shown, and
 * missing profile data is fetched on demand.
 */
public class ConversationAdapter extends BaseRealmAdapter<IMUser> {

    private MessageDao messageDao;
    /**
     * Page limit for the list. getItemCount never reports more rows than this.
     */
    public int allPageSize = 1;

    /**
     * Maps a user id to its in-flight request, so one user is never fetched twice at the same
     * time.
     */
    private ConcurrentHashMap<Integer, Object> requestUserInfoHashMap = new ConcurrentHashMap<>();

    public ConversationAdapter(Context context, MessageDao messageDao, List<IMUser> datas) {
        super(context, datas);
        this.messageDao = messageDao;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_conversion, parent, false));
    }

    public static class ChildViewHolder extends BaseViewHolder {
        @BindViewById
        RelativeLayout rlHeader;
        @BindViewById
        SimpleDraweeView sdvAvatar;
        @BindViewById
        ImageView ivGender;
        @BindViewById
        LinearLayout lnlMessage;
        @BindViewById
        TextView tvUnreadMessage;
        @BindViewById
        TextView tvUsername;
        @BindViewById
        TextView tvAddress;
        @BindViewById
        LinearLayout lnlAddress;
        @BindViewById
        CustomTextView tvMessage;
        @BindViewById
        TextView tvTime;
        @BindViewById
        LinearLayout lnlContentView;
        @BindViewById
        ImageView ivFailed;

        public ChildViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        int num = 0;
        // The cast assumes mData is a RealmResults. An invalidated result set, for example after
        // its Realm is closed, reports zero rows instead of being read.
        RealmResults<IMUser> realmRts = (RealmResults<IMUser>)mData;
        if (realmRts.isValid()) {
            if (mData.size() > allPageSize) {
                num = allPageSize;
            } else {
                num = mData.size();
            }
        }
        return num;
    }

    @Override
    public IMUser getItem(int position) {
        return mData.get(position);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder baseHolder, IMUser imUser, int position) {
        ChildViewHolder textViewHolder = (ChildViewHolder) baseHolder;

        // The badge is created once per row view and cached in the tag, because recycled holders
        // would otherwise stack extra badges.
        BadgeView badgeView = (BadgeView) textViewHolder.lnlMessage.getTag();
        if (badgeView == null) {

            badgeView = new BadgeView(mContext, textViewHolder.lnlMessage);
            textViewHolder.lnlMessage.setTag(badgeView);
            badgeView.setBadgeMargin(0, 0);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

            int width = ScreenUtils.dip2px(mContext, 14);
            badgeView.setHeight(width);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setBadgePosition(2);
        }

        //显示通讯新消息数量
        Integer unReadNum = imUser.getNewMsgCount();
        if (unReadNum != null && unReadNum > 0) {
            badgeView.setText(unReadNum + "");
            badgeView.show();
        } else {
            badgeView.hide();
        }
        /**
         * "1": 对方被block掉；
         * "0": 对方被unblocked
         */
        if ("1".equals(imUser.getBlock_by_me())) {
            textViewHolder.lnlContentView.setBackgroundResource(R.drawable.blocked_messages_list);
        } else {
            textViewHolder.lnlContentView.setBackgroundResource(R.drawable.item_background_light);
        }

        if ("1".equals(imUser.getIs_from_me()) && !TextUtils.isEmpty(imUser.getAppmessageid())) {
            Msg msg = messageDao.getMsgByAppMessageId(imUser.getAppmessageid());
            // A sendState of -2 on the latest outgoing message marks that conversation with the
            // failed icon.
            if (msg != null && -2 == msg.getSendState()) {
                textViewHolder.ivFailed.setVisibility(View.VISIBLE);
            } else {
                textViewHolder.ivFailed.setVisibility(View.GONE);
            }
        } else {
            textViewHolder.ivFailed.setVisibility(View.GONE);
        }

        textViewHolder.tvUsername.setText(imUser.getUsername());
        textViewHolder.sdvAvatar.setTag(imUser.getUserid());
        textViewHolder.sdvAvatar.setClickable(false);

        UserType userType = IMUtils.getImUserType(imUser, ViewUtils.getBoolean(R.bool.is_show_MMCounselor));
        if (userType == UserType.SUPPORT) {
            //支持客服
            PhotoLoader.setImage(textViewHolder.sdvAvatar, R.drawable.support_avatar);
            textViewHolder.tvUsername.setText("Support");
        } else if (userType == UserType.LIVESUPPORT) {
            PhotoLoader.setImage(textViewHolder.sdvAvatar, R.drawable.support_avatar);
            textViewHolder.tvUsername.setText("Live Support");
        } else if (userType == UserType.MMCOUNSELOR) {
            PhotoLoader.setImage(textViewHolder.sdvAvatar, R.drawable.mm_counselor_avatar);
            textViewHolder.tvUsername.setText("MM Counselor");
        } else {
            String gender = "";
            if (imUser.isOpenProfile()) {
                gender = imUser.getGender();
            }
            PhotoLoader.setUserAvatar(textViewHolder.sdvAvatar, gender, imUser.getPhoto());
            // The removed_ marker is stripped from the displayed name only. The stored username
            // keeps it.
            if (!TextUtils.isEmpty(imUser.getUsername()) && imUser.getUsername().contains("removed_")) {
                textViewHolder.tvUsername.setText(imUser.getUsername().replace("removed_", ""));
            } else {
                textViewHolder.tvUsername.setText(imUser.getUsername());
            }
        }

        if (userType == UserType.SUPPORT || userType == UserType.LIVESUPPORT || userType == UserType.MMCOUNSELOR) {
            textViewHolder.tvAddress.setVisibility(View.GONE);
        } else {
            String selfCountry = App.getUser_2().getCountry_name();
            String address = "";
            String country = "";
            if (!TextUtils.isEmpty(imUser.getCountry())) {
                // The country is omitted when it matches the current user's own country, so only
                // the state and city show.
                if (imUser.getCountry().equals(selfCountry)) {
                    country = "";
                } else {
                    country = imUser.getCountry();
                }
                address = StringUtils.getAddressString(country, imUser.getState(), imUser.getCity());
            }

            String showAll;
            String gender = MustacheManager.getInstance().getGender().getData(imUser.getGender(), "");

            if (!TextUtils.isEmpty(gender)) {
                showAll = imUser.getAge() == null ? "" : imUser.getAge() + ", " + gender + " · ";
            } else {
                showAll = imUser.getAge() == null ? "" : imUser.getAge() + " · ";
            }

            showAll += address;
            // An empty summary means the profile data is missing, so it is fetched. The
            // notifyDataSetChanged after a successful save rebinds the row.
            if (TextUtils.isEmpty(showAll)) {
                textViewHolder.lnlAddress.setVisibility(View.GONE);
                textViewHolder.tvAddress.setVisibility(View.GONE);
                requestUserInfo(imUser);
            } else {
                // Closed profiles hide the summary even when data exists.
                if (imUser.isOpenProfile() && !TextUtils.isEmpty(showAll)) {
                    textViewHolder.tvAddress.setVisibility(View.VISIBLE);
                    textViewHolder.lnlAddress.setVisibility(View.VISIBLE);
                    textViewHolder.tvAddress.setText(showAll);
                } else {
                    textViewHolder.lnlAddress.setVisibility(View.GONE);
                    textViewHolder.tvAddress.setVisibility(View.GONE);
                }
            }
        }

        textViewHolder.tvTime.setText(Html.fromHtml(TimeUtils.transformTimeOutSide(imUser.getTime())));

        //显示消息内容
        if (MsgType.TYPE.WINK.toString().equals(imUser.getMessage_type())) {
            if ("1".equals(imUser.getIs_from_me())) {
                showMessageContent(ViewUtils.getString(R.string.wink_note_message, imUser.getUsername()), textViewHolder.tvMessage);
            } else {
                if (!TextUtils.isEmpty(imUser.getBody())) {
                    showMessageContent(imUser.getBody(), textViewHolder.tvMessage);
                } else {
                    showMessageContent(ViewUtils.getString(R.string.wink_message), textViewHolder.tvMessage);
                }
            }
        } else if (MsgType.TYPE.IMAGE.toString().equals(imUser.getMessage_type())) {
            showMessageContent("1".equals(imUser.getIs_from_me()) ? ViewUtils.getString(R.string.tips_send_photo, "You") : ViewUtils.getString(R.string.tips_send_photo, imUser.getUsername()), textViewHolder.tvMessage);
        } else if (MsgType.TYPE.ALBUM_ACCEPT.toString().equals(imUser.getMessage_type())) {
            if ("1".equals(imUser.getIs_from_me())) {
                showMessageContent(ViewUtils.getString(R.string.message_request_private_photos, imUser.getUsername()), textViewHolder.tvMessage);
            } else {
                showMessageContent(ViewUtils.getString(R.string.message_received_private_photos, imUser.getUsername()), textViewHolder.tvMessage);
            }
        } else if (MsgType.TYPE.WINK_BEEN_DELETED.toString().equals(imUser.getMessage_type())) {
            showMessageContent(String.format(ViewUtils.getString(R.string.wink_been_deleted_message), imUser.getUsername()), textViewHolder.tvMessage);
        } else {
            if (userType == UserType.SUPPORT || userType == UserType.LIVESUPPORT || userType == UserType.MMCOUNSELOR) {
                // Support accounts show only the first line of the body. A null body shows empty
                // text.
                showMessageContent(imUser.getBody() != null ? imUser.getBody().split("\n")[0] : "" , textViewHolder.tvMessage);
            } else {
                showMessageContent(imUser.getBody(), textViewHolder.tvMessage);
            }
        }
    }

    /**
     * Copies the managed Realm object before the asynchronous call, so the callback updates a
     * detached copy and then saves it through a DAO that owns its own Realm. onFinish closes that
     * Realm.
     */
    private void requestUserInfo(final IMUser imUser) {
        if (requestUserInfoHashMap.get(imUser.getUserid()) == null) {
            final MessageDao msgDao = new MessageDao();
            IMUser imUserPo = msgDao.mRealm.copyFromRealm(imUser);
            final IMUser copyUser = imUserPo;

            final Integer imUserid = copyUser.getUserid();
            Call<UserInfoXMPPBean> userInfoCall = RestClient.getIMUserInfo("" + imUserid);
            // The id is re-checked just before enqueueing, and the entry is added only after the
            // call has been queued.
            if (requestUserInfoHashMap.get(copyUser.getUserid()) == null) {
                userInfoCall.enqueue(new CustomCallBack<UserInfoXMPPBean>() {
                    @Override
                    public void onSuccess(Call<UserInfoXMPPBean> call, UserInfoXMPPBean userBean) {
                        requestUserInfoHashMap.remove(imUserid);
                        requestUserInfoHashMap.remove(copyUser.getUserid());
                        if (userBean != null) {
                            copyUser.setUserid(userBean.getUsr_id());
                            if (userBean.getPicture() != null) {
                                copyUser.setPhoto(userBean.getPicture().getPicture());
                            } else {
                                copyUser.setPhoto("");
                            }
                            copyUser.setUsername(userBean.getUsername());
                            copyUser.setGender(userBean.getGender());
                            copyUser.setAge(userBean.getAge());
                            copyUser.setHide_by_me(userBean.getHide_by_me());
                            // Calls equals on getIsOpenProfile, so a null value in the response
                            // throws.
                            copyUser.setOpenProfile(userBean.getIsOpenProfile().equals("1"));
                            copyUser.setBlock_by_me(userBean.getBlock_by_me());
                            copyUser.setIsGuest(userBean.getIsGuest());
                            copyUser.setOnline(userBean.getOnline());
                            copyUser.setHide_from_me(userBean.getHide_from_me());

                            copyUser.setCountry(userBean.getCountry());
                            copyUser.setCity(userBean.getCity());
                            copyUser.setCan_reply(userBean.getCan_reply());
                            copyUser.isSharePrivatePhotos = userBean.getUser_can_access_my_private_ablum();
                            copyUser.setFetchTime(System.currentTimeMillis());
                            msgDao.saveOrUpdate(copyUser);

                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserInfoXMPPBean> call, Throwable t) {
                        if (imUser != null) {
                            requestUserInfoHashMap.remove(imUser.getUserid());
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        if (imUser != null) {
                            requestUserInfoHashMap.remove(imUser.getUserid());
                        }
                    }

                    @Override
                    public void onFinish(Call<UserInfoXMPPBean> call) {
                        if (imUser != null) {
                            requestUserInfoHashMap.remove(imUser.getUserid());
                        }
                        if (msgDao != null) {
                            msgDao.closeRealm();
                        }
                    }
                });
                requestUserInfoHashMap.put(imUser.getUserid(), userInfoCall);
            }
        }
    }

    private void showMessageContent(String text, CustomTextView textView) {
        if (IMTool.isMessageImg(text)) {
            // Text detected as an image is shown as a label.
            String tempText = "[ " + textView.getContext().getString(R.string.label_from_website) + " ]";
            textView.setText(tempText);
        } else {
            text = HtmlEncode.EncodeCesToChars(text);
            textView.setTextHtml(text, false);
        }
    }
}
