/*
 * Builds the list row for a received wink. get() reuses or inflates the row, shows or hides the
 * timestamp and a wink button, binds the avatar and the text, and returns the row. The button's
 * handler either offers to unblock the sender, reporting the result as an EventBus UserBlockEvent,
 * or opens the sender's profile. The refresh callback from the constructor is kept in a public
 * field.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.WinkPopWindow;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ReceiveWinkAdapter {

	private Context context;
	private Msg msg;
	private UserInfoXMPPBean mUserInfoXMPPBean;
	private LayoutInflater mInflater;
	private View convertView;
	private View mContentView;
	private WinkPopWindow mWinkPopWindow;
	public void setContentView(View contentView) {
		this.mContentView = contentView;
	}
	public AdapterUtils.RefreshUI mRefreshUI;

	public ReceiveWinkAdapter(Context context, Msg msg, UserInfoXMPPBean userInfoXMPPBean,
							  View convertView,AdapterUtils.RefreshUI refreshUI) {
		this.context = context;
		this.msg = msg;
		this.mUserInfoXMPPBean = userInfoXMPPBean;
		this.convertView = convertView;
		this.mRefreshUI = refreshUI;
		mInflater = LayoutInflater.from(context);
	}

	public View get(AdapterUtils.OnHeadClickListener clickListener) {
		ViewHolderRevWink holder;
		int resource_id = R.layout.item_message_wink_receive;
		// The holder is keyed by the layout id, so a recycled row from a different layout is
		// re-inflated instead of being cast to the wrong holder.
		if (convertView != null && convertView.getTag(resource_id) != null) {
			holder = (ViewHolderRevWink) convertView.getTag(resource_id);
		} else {
			convertView = mInflater.inflate(resource_id, null);
			holder = new ViewHolderRevWink(convertView);
			convertView.setTag(resource_id, holder);
		}
		if (msg.getIsShow() == 1) {
			holder.tvSendTime.setVisibility(View.VISIBLE);
		} else {
			holder.tvSendTime.setVisibility(View.GONE);
		}
		// The button shows only when user info is present, its open-profile flag is "1" and its
		// winked flag is "0". A missing bean or any other value hides it.
		if (mUserInfoXMPPBean != null && "1".equals(mUserInfoXMPPBean.getIsOpenProfile())
				&& "0".equals(mUserInfoXMPPBean.getIsWinked())) {
			holder.btnWink.setVisibility(View.VISIBLE);
		} else {
			holder.btnWink.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind, so even on a recycled row it acts on the message
		// this adapter holds.
		holder.btnWink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the block-by-me flag is "1", a click shows an unblock dialog and returns
				// early. The profile page opens only for any other value.
				if ("1".equals(mUserInfoXMPPBean.getBlock_by_me())) {
					CustomAlertDialogUtil.getUnblockedDialog(context, new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							RestClient.block("un_block", "" + msg.getImUser().getUserid()).enqueue(new CustomCallBack<BaseBean>() {

								@Override
								public void onSuccess(Call<BaseBean> call, BaseBean response) {

									// A successful unblock posts "0" for the sender's id, while
									// onError below posts "1" for the same id. The second event
									// value therefore separates a completed unblock from a
									// server-reported error.
									EventBus.getDefault().post(new UserBlockEvent(msg.getImUser().getUserid() + "", "0"));
								}

								@Override
								public void onFailure(Call<BaseBean> call, Throwable t) {
									super.onFailure(call, t);
								}

								@Override
								public void onFinish(Call<BaseBean> call) {
									super.onFinish(call);
								}

								@Override
								public void onError(BaseBean errorBean) {
									EventBus.getDefault().post(new UserBlockEvent(msg.getImUser().getUserid() + "", "1"));
								}
							});

						}
					}).show();
					return;
				}
				// A minimal profile bean carries the sender's name, the numeric id as text and the
				// gender to the profile screen.
				UserProfileItemBean sourceBean = new UserProfileItemBean();
				sourceBean.setUsername(msg.getImUser().getUsername());
				sourceBean.setUsr_id(msg.getImUser().getUserid() + "");
				sourceBean.setGender(msg.getImUser().getGender());
				IntentUtils.toUserProfile(context, sourceBean);
			}
		});
		// Gender stays empty unless the sender's profile is open, so the avatar loader receives
		// the real gender only for open profiles.
		String gender = "";
		if (msg.getImUser().isOpenProfile()) {
			gender = msg.getImUser().getGender();
		}
		holder.sdvAvatar.setOnClickListener(clickListener);
		PhotoLoader.setUserAvatar(holder.sdvAvatar, gender, msg.getImUser().getPhoto(), msg.getImUser().getUsername());
		holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
		// A non-empty body is shown with its newlines removed, so "Hi\nthere" shows as "Hithere".
		// A null or empty body falls back to the wink_message string.
		if (!TextUtils.isEmpty(msg.getBody())) {
			holder.tvContent.setText(msg.getBody().replace("\n", ""));
		} else {
			holder.tvContent.setText(context.getResources().getString(R.string.wink_message));
		}
		// Clears any compound drawables that a recycled TextView may still carry.
		holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		return convertView;
	}

	protected class ViewHolderRevWink {
		@BindViewById
		public SimpleDraweeView sdvAvatar;
		@BindViewById
		public Button btnWink;
		@BindViewById
		public TextView tvSendTime;
		@BindViewById
		public TextView tvContent;



		public ViewHolderRevWink(View view) {
			MasonViewUtils.getInstance(context).inject(this, view);
		}
	}

}
