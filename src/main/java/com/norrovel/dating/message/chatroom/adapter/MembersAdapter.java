/*
 * Binds a list of user profile beans to chat-room member rows in an Android list. getView reuses
 * each row view through a ViewHolder kept in the view tag, then picks the avatar, name, age and
 * region text from the bean. Avatar taps go to an optional OnClickHeadAvatarListener. A single
 * meOnline flag, changed through setMeOnline, controls an invisibility marker on the row whose
 * usr_id matches App.getUser_2().
 */
package com.norrovel.dating.message.chatroom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.Constants;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.message.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MembersAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter keeps the list reference it was given, and getCount reports 0 when it is null.
     */
    private List<UserProfileItemBean> listVisitorBean;
    private LayoutInflater mLayoutInflater;
    private OnClickHeadAvatarListener mClickHeadAvatarListener;
    /**
     * Starts true, so the invisibility marker stays hidden until setMeOnline(false) is called.
     */
    private boolean meOnline = true;

    public MembersAdapter(Context context, List<UserProfileItemBean> listVisitorBean) {
        this.context = context;
        this.listVisitorBean = listVisitorBean;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void setClickHeadAvatarListener(OnClickHeadAvatarListener mClickHeadAvatarListener) {
        this.mClickHeadAvatarListener = mClickHeadAvatarListener;
    }

    @Override
    public int getCount() {
        return listVisitorBean != null ? listVisitorBean.size() : 0;
    }

    public void setMeOnline(boolean meOnline) {
        this.meOnline = meOnline;
        // Redraws the visible rows so ivInvisible picks up the new flag.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return listVisitorBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list changes.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled, so every branch below must set each visibility it relies on, or a
        // previous row's state shows through.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_chatroom_list, null);
            viewHolder.rlContainer = ViewUtils.findViewById(convertView, R.id.rlContainer);
            viewHolder.sdvAvatar = ViewUtils.findViewById(convertView, R.id.sdvAvatar);
            viewHolder.ivInvisible = ViewUtils.findViewById(convertView, R.id.ivInvisible);
            viewHolder.tvUsername = ViewUtils.findViewById(convertView, R.id.tvUsername);
            viewHolder.tvInvisible = ViewUtils.findViewById(convertView, R.id.tvInvisible);
            viewHolder.tvAge = ViewUtils.findViewById(convertView, R.id.tvAge);
            viewHolder.vDot = ViewUtils.findViewById(convertView, R.id.vDot);
            viewHolder.tvRegion = ViewUtils.findViewById(convertView, R.id.tvRegion);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserProfileItemBean data = (UserProfileItemBean) getItem(position);
        // The row matching App.getUser_2() uses setMyAvatar. Other rows fall back to getIcon()
        // when the picture object is null or its picture string is empty.
        if (data.getUsr_id().equals(App.getUser_2().getUsr_id())) {
            PhotoLoader.setMyAvatar(viewHolder.sdvAvatar);
        } else {
            if (data.getPicture() == null || "".equals(data.getPicture().getPicture())) {
                PhotoLoader.setUserAvatar(viewHolder.sdvAvatar,data.getGender(),data.getIcon());
            } else {
                PhotoLoader.setUserAvatar(viewHolder.sdvAvatar,data.getGender(),data.getPicture());
            }
        }
        
        // A new listener is attached on every bind and captures this row's bean, so a recycled
        // view reports the current user, not the earlier one.
        viewHolder.sdvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickHeadAvatarListener != null) {
                    mClickHeadAvatarListener.clickHeadAvatarListener(data);
                }
            }
        });
        viewHolder.tvUsername.setText(data.getUsername());
        // This runs after the avatar was set above and overwrites it. Either the exact name
        // "LiveSupport" or the LIVESUPPORT_USERID id selects this branch, but only when the
        // username is non-empty.
        if (!TextUtils.isEmpty(data.getUsername()) && (data.getUsername().equals("LiveSupport") || data.getUsr_id().equals(Constants.LIVESUPPORT_USERID))) {
            PhotoLoader.setImage(viewHolder.sdvAvatar,R.drawable.ic_live_support_avatar);
            viewHolder.tvUsername.setText("LiveSupport");
            viewHolder.tvAge.setVisibility(View.GONE);
            viewHolder.vDot.setVisibility(View.GONE);
            viewHolder.tvRegion.setVisibility(View.GONE);
        } else {
            // Hidden profiles show only the name. The age text is set but its view stays GONE.
            if (data.getProfileHidden()) {
                viewHolder.tvAge.setVisibility(View.GONE);
                viewHolder.tvAge.setText(context.getResources().getString(R.string.label_profile_hidden));
                viewHolder.vDot.setVisibility(View.GONE);
                viewHolder.tvRegion.setVisibility(View.GONE);
            } else {
                viewHolder.tvAge.setVisibility(View.VISIBLE);
                // An age string that carries the hidden-profile label is treated like a hidden
                // profile.
                if (!TextUtils.isEmpty(data.getAge()) && data.getAge().contains(context.getResources().getString(R.string.label_profile_hidden))) {
                    viewHolder.tvAge.setText(context.getResources().getString(R.string.label_profile_hidden));
                    viewHolder.tvAge.setVisibility(View.GONE);
                    viewHolder.vDot.setVisibility(View.GONE);
                    viewHolder.tvRegion.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(data.getAge())) {
                        viewHolder.tvAge.setText(data.getAge() + ", " + MustacheManager.getInstance().getGender().getData(data.getGender(), ""));
                    } else {
                        viewHolder.tvAge.setText("");
                        viewHolder.vDot.setVisibility(View.GONE);
                    }
                    // For example, with country "X" equal to selfCountry, getAddressString
                    // receives "" plus state and city, so only local parts follow the " · "
                    // prefix. With an empty country, address stays " · " and is still shown with
                    // the dot.
                    final String selfCountry = App.getUser_2().getCountry_name();
                    String address = " · ";
                    if (!TextUtils.isEmpty(data.getCountry())) {
                        address +=StringUtils.getAddressString(data.getCountry().equals(selfCountry)?"":data.getCountry(), data.getState(), data.getCity());
                    }
                    // If getAddressString returns text containing the hidden-profile label, the
                    // region and dot are hidden. The age text is replaced, but its visibility is
                    // left as set above.
                    if (address.contains(context.getResources().getString(R.string.label_profile_hidden))) {
                        viewHolder.tvAge.setText(context.getResources().getString(R.string.label_profile_hidden));
                        viewHolder.vDot.setVisibility(View.GONE);
                        viewHolder.tvRegion.setVisibility(View.GONE);
                    } else {
                        viewHolder.tvRegion.setText(address);
                        // This sets the dot back to VISIBLE even when the empty-age branch hid it
                        // earlier.
                        viewHolder.vDot.setVisibility(View.VISIBLE);
                        viewHolder.tvRegion.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // tvInvisible is hidden on every row. Only the icon marker is ever shown.
        viewHolder.tvInvisible.setVisibility(View.GONE);
        if (data.getUsr_id().equals(App.getUser_2().getUsr_id()) && !meOnline) {
            viewHolder.ivInvisible.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivInvisible.setVisibility(View.GONE);
        }
        // Runs last, so an empty username hides the dot whatever the branches above set.
        if (TextUtils.isEmpty(data.getUsername())) {
            viewHolder.vDot.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Implemented by the screen that owns the list. It receives the bean of the tapped avatar.
     */
    public interface OnClickHeadAvatarListener {
        void clickHeadAvatarListener(UserProfileItemBean userInfo);
    }

    /**
     * Holds the views looked up once per inflated row. rlContainer is stored here but never read
     * by getView.
     */
    public final class ViewHolder {
        RelativeLayout rlContainer;
        SimpleDraweeView sdvAvatar;
        View ivInvisible;
        TextView tvUsername;
        TextView tvInvisible;
        TextView tvAge;
        View vDot;
        TextView tvRegion;
    }
}
