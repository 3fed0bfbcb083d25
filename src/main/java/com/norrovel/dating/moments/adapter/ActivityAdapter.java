/*
 * Binds a RecyclerView feed of moment posts (ActivityItemBean) into cards that show the author, an
 * age, gender and region line, a title, linkified text, pictures, likes and comments, with an
 * optional header row and footer row. getItemCount and getItemViewType put the header at position
 * 0 and the footer at the last position, and onBindViewHolder shifts positions by one when a
 * header exists so that they line up with list indexes. The inner ItemViewHolder handles taps.
 * Like, favorite and delete call the server through enqueued callbacks and post bus events, while
 * detail, like-list and profile screens are opened through ActivityUtils and IntentUtils. Block
 * state, the comment limit, the comment id to drop and the detail-screen comment list are adapter
 * fields read during binding, so their setters only show after the next rebind.
 */
package com.norrovel.dating.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.UserItemBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.ActivityLikeEvent;
import com.norrovel.dating.lib.event.MomentsDeleteEvent;
import com.norrovel.dating.lib.event.PhotoUpdateMomentsEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnActivityItemOperateListener;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.report.ReportUtil;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ClickableGridView;
import com.norrovel.dating.lib.widget.EllipsizeTextView;
import com.norrovel.dating.lib.widget.NoScrollRecyclerView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.DetailActivity;
import com.norrovel.dating.moments.activity.LikeListActivity;
import com.norrovel.dating.moments.dialog.MomentsGalleryDialog;
import com.norrovel.dating.moments.http.HttpApiClient;
import com.norrovel.dating.moments.interfaces.MomentsPictureListener;
import com.norrovel.dating.moments.utils.WebInterceptLinkUtils;
import com.norrovel.dating.moments.view.CustomLinearLayoutManager;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

/**
 * Extends BaseMomentsAdapter, which supplies the shared fields used here but not declared here,
 * such as mContext, activityList, profileID, isBlock, mHeaderView, limitCommentCnt, isAvatar and
 * the click listeners.
 */
public class ActivityAdapter extends BaseMomentsAdapter {
	/**
	 * Id of a comment to drop: while binding, any comment in an item's comment list whose id
	 * equals this is removed from that list.
	 */
	private String commentId;
	/**
	 * Gallery dialog most recently opened by a single tap on a picture; kept so setBlock can
	 * update it and doComment can dismiss it.
	 */
	MomentsGalleryDialog galleryDialogFragment;
	/**
	 * Pager adapter of the most recently bound album item; each such bind replaces it, so setBlock
	 * reaches only the last one built.
	 */
	MomentsPicturePagerAdapter mMomentsPicturePagerAdapter;
	/**
	 * First new image of the last bound single-picture item; it is reassigned on each such bind
	 * and read again inside the image-load callback.
	 */
	private PictureBean pictureBean = null;
	/**
	 * Footer row view, inflated once and reused for every footer holder.
	 */
	private View mFooterView = null;
	private boolean isShowItemCommentButtom = true;
	/**
	 * Menu entries for both the report sheet and the delete sheet; each clears and refills it, and
	 * their click handlers look up the chosen text here by position.
	 */
	protected List<String> reportTypeList = new ArrayList<String>();
	/**
	 * Pictures of the last bound album item (activity type 2), or null when it had none.
	 */
	private List<PictureBean> listPictures = new ArrayList<>();
	private boolean isMoments;
	/**
	 * True in the detail view: all comments are listed, the description and subtitle are not
	 * clipped, and a successful like also raises the local like count.
	 */
	private boolean isShowAllComments;
	private Toolbar toolbar;
	/**
	 * Sent to DetailActivity under the key is_fromMe when a card is opened.
	 */
	private int momentsTag;
	/**
	 * Comments handed in from the detail screen; when not empty, each bind copies them onto the
	 * bound item and uses them to mark the comment button.
	 */
	private List<MomentCommentBean> detailsCommentsList=new ArrayList<>();
	/**
	 * When set, this listener takes over the comment button; otherwise doComment runs.
	 */
	public OnActivityItemOperateListener mListener;

	/**
	 * Stores the display flags and the shared item list; with a null context nothing is assigned
	 * and layoutInflater stays unset. The comment limit starts at 3. The noshowTitle argument is
	 * stored as ifNeedTitle, and when that is true the title line is shown in place of the age and
	 * region line.
	 */
	public ActivityAdapter(Context context, boolean isMoments,
						   int momentsTag, List<ActivityItemBean> mListBean, String profileID,
						   boolean isShowComments, boolean needfooter, boolean isShowItemCommentButtom, boolean noshowTitle, Toolbar toolbar) {
		if (context != null) {
			this.mContext = context;
			this.isMoments = isMoments;
			this.profileID = profileID;
			this.activityList = mListBean;
			this.limitCommentCnt = 3;
			this.isShowAllComments = isShowComments;
			this.ifNeedTitle = noshowTitle;
			this.needFooter = needfooter;
			this.isShowItemCommentButtom=isShowItemCommentButtom;
			this.toolbar = toolbar;
			this.momentsTag = momentsTag;
			layoutInflater = LayoutInflater.from(context);
		}
	}

	/**
	 * Assigns nothing, so every field keeps its default.
	 */
	public ActivityAdapter() {
	}
	
	/**
	 * Rebinds all rows, then forwards the flag to the last pager adapter and the last gallery
	 * dialog, which keep their own copy of it.
	 */
	@Override
	public void setBlock(boolean isBlock) {
		super.setBlock(isBlock);
		notifyDataSetChanged();
		if (mMomentsPicturePagerAdapter != null) {
			mMomentsPicturePagerAdapter.setBlock(isBlock);
		}
		if(galleryDialogFragment!=null){
			galleryDialogFragment.setBlock(isBlock);
		}
	}

	public boolean isBlock() {
		return isBlock;
	}

	/**
	 * Root of the most recently inflated item row.
	 */
	private View rootView;

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemViewHolder holder;
		// view types: 2 = footer, 3 = header
		if (needFooter && viewType == 2) {
			if (mFooterView == null) {
				mFooterView = LayoutInflater.from(mContext).inflate(
						R.layout.moments_footer_view, parent, false);
			}
			// The footer is forced to full width and wrap-content height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mFooterView.setLayoutParams(lp);
			holder = new ItemViewHolder(mFooterView);

		} else if (viewType == 3 && mHeaderView != null) {
			holder = new ItemViewHolder(mHeaderView);
		} else {
			// A layoutID of -1 means no custom row layout was set, so the default
			// item_activity_detail layout is used.
			if (-1 != layoutID) {
				rootView = layoutInflater.inflate(layoutID, null);
			} else {
				rootView = layoutInflater.inflate(R.layout.item_activity_detail,
						null);
			}
			// The row is inflated with a null parent, so it has no layout params of its own;
			// full-width, wrap-height params are set here.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rootView.setLayoutParams(lp);
			holder = new ItemViewHolder(rootView);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder vholder, int ps) {
		// Footer rows carry no data to bind.
		if (getItemViewType(ps) == 2) {
			return;
		}
		// With a header at position 0, adapter positions run one ahead of list indexes. For
		// example, with a header, 5 items and a footer, positions 1 to 5 map to indexes 0 to 4.
		if (mHeaderView != null) {
			if (getItemViewType(ps) == 3) {
				return;
			} else {
				ps -= 1;
			}
		}
		final ItemViewHolder holder = (ItemViewHolder) vholder;
		final ActivityItemBean activityBean = activityList.get(ps);
		holder.mActivityItemBean = activityBean;
		// The context must be a BaseActivity; the cast result is stored on the holder for later
		// keyboard calls.
		if (holder.activity == null) {
			holder.activity = (BaseActivity) mContext;
		}
		String subTitle = "";
		String subContent = "";

		// Type 58 descriptions take the form [i]subtitle[/i]content, and they are split into the
		// subtitle and the body text.
		boolean is58Type = "58".equals(activityBean.getActivity_type());
		if (is58Type) {
			int headerSize = 3;
			int footerSize = 4;

			activityBean.getActivity_desc().indexOf("[i]");
			// The sizes 3 and 4 are the lengths of [i] and [/i], and the closing marker must be
			// present. For "[i]Hi[/i]Body" the marker starts at 5, so the subtitle is substring(3,
			// 5) = "Hi" and the content is substring(9) = "Body".
			int end = activityBean.getActivity_desc().indexOf("[/i]");
			subTitle = activityBean.getActivity_desc().substring(
					headerSize, end);
			subContent = activityBean.getActivity_desc().substring(
					end + footerSize, activityBean.getActivity_desc().length());
		}
		// isAvatar decides whether the name line, the age line and the avatar are shown at all.
		if (isAvatar) {
			holder.tvUserName.setText(activityBean.getUsername());
			holder.tvAgeAndRegion.setText(activityBean.getAge());
		} else {
			holder.tvUserName.setVisibility(View.GONE);
			holder.tvAgeAndRegion.setVisibility(View.GONE);
		}
		String age = activityBean.getAge();

		// For the signed-in user's own posts, the region comes from the local profile in
		// App.getUser_2, preferring the short state name when it is not empty. Other authors use
		// the country, state and city sent with the post.
		if (activityBean.getUsr_id().equals(
				App.getUser_2().getUsr_id())) {
			String city = "";
			if (App.getUser_2() != null
					&& App.getUser_2().getComplete_profile_info() != null
					&& App.getUser_2().getComplete_profile_info().getAccount() != null) {
				city = App.getUser_2().getComplete_profile_info()
						.getAccount().getCity();
			}
			String regionInfo = StringUtils.getAddressString(
					App.getUser_2().getCountry_name(),
					TextUtils.isEmpty(App.getUser_2()
							.getState_short_name()) ? App.getUser_2()
							.getState_name() : App
							.getUser_2().getState_short_name(), city);
			// The line reads "age · region", or "age, gender · region" when a gender key exists;
			// the key is turned into display text through the Mustache gender table, with an empty
			// string as the fallback.
			if(TextUtils.isEmpty(App.getUser_2().getGender())) {
				holder.tvAgeAndRegion.setText(age + " · "
						+ regionInfo);
			} else {
				String genderStr = MustacheManager.getInstance().getGender().getData(
						App.getUser_2().getGender(), "");
				holder.tvAgeAndRegion.setText(age + ", "
						+ genderStr+ " · "
						+ regionInfo);
			}
		} else if (activityBean.getHide_profile() == 0) {
			String regionInfo = StringUtils.getAddressString(
					activityBean.getCountry(), activityBean.getState(),
					activityBean.getCity());
			if(TextUtils.isEmpty(activityBean.getGender())) {
				holder.tvAgeAndRegion.setText(age + " · "
						+ regionInfo);
			} else {
				String genderStr = MustacheManager.getInstance().getGender().getData(
						activityBean.getGender(), "");
				holder.tvAgeAndRegion.setText(age + ", "
						+ genderStr+ " · "
						+ regionInfo);
			}
		} else {
			holder.tvAgeAndRegion.setText("");
		}
		String title = activityBean.getActivity_title();

		// The subtitle appears only for type 58 posts, and in show-all mode it is not limited in
		// lines.
		if (is58Type) {
			holder.subTitle.setVisibility(View.VISIBLE);
			holder.subTitle.setText(subTitle);
			if (isShowAllComments) {
				holder.subTitle.setMaxLines(Integer.MAX_VALUE);
			}
		} else {
			holder.subTitle.setVisibility(View.GONE);
		}

		// Own posts offer the delete button; everyone else's offer the report button.
		if (activityBean.getUsr_id().equals(App.getUser_2().getUsr_id())) {
			holder.ibReportMoments.setVisibility(View.GONE);
			holder.ibDeleteMoments.setVisibility(View.VISIBLE);
		} else {
			holder.ibReportMoments.setVisibility(View.VISIBLE);
			holder.ibDeleteMoments.setVisibility(View.GONE);
		}
		if (!isAvatar) {
			holder.tvTitle.setTextSize(16);
		}
		// Photo-upload titles are replaced with local text. With 3 new images the title reads
		// "Uploaded 3 new photos"; with fewer than 2 the singular string resource is used.
		if (title != null && title.contains("new photo")) {
			if (activityBean.getNew_images() != null
					&& activityBean.getNew_images().size() >= 2) {
				String txt = String.format("Uploaded %d new photos", activityBean.getNew_images().size());
				holder.tvTitle.setText(txt);
			} else {
				holder.tvTitle
						.setText(R.string.Upload_a_new_photo_activity_lower);
			}
		} else {
			holder.tvTitle.setText(StringUtils.firstUpperCase(title));
		}
        // When the title row is on, the age and region line is hidden, and any title containing
        // "post" becomes the Posted_a_moment string, overriding the text set above.
        if (ifNeedTitle) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvAgeAndRegion.setVisibility(View.GONE);
            if (title != null && title.contains("post")) {
                holder.tvTitle.setText(R.string.Posted_a_moment);
            }
        } else {
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvAgeAndRegion.setVisibility(View.VISIBLE);
        }


		// A fresh circular hierarchy is set on every bind so that a recycled avatar view always
		// renders round.
		RoundingParams params = new RoundingParams();
		params.setRoundAsCircle(true);
		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(
				mContext.getResources());
		GenericDraweeHierarchy hierarchy = builder.setRoundingParams(params)
				.build();
		holder.ivAvatar.setHierarchy(hierarchy);

		if (isAvatar) {
            if (activityBean.getUsr_id().equals(
                    App.getUser_2().getUsr_id())) {
                // Own avatar uses the first picture of the signed-in user's profile, or null when
                // there are none.
                PictureBean bean = null;
                if (App.getUser_2().getComplete_profile_info().getPictures() != null
                        && App.getUser_2().getComplete_profile_info().getPictures().size() > 0) {
                    bean = App.getUser_2().getComplete_profile_info()
                            .getPictures().get(0);
                }
                PhotoLoader.setUserAvatar(holder.ivAvatar,
                        activityBean.getGender(), bean);
            } else if (activityBean.getHide_profile() == 0) {
                if(activityBean.getPicture() != null) {
                    PhotoLoader.setUserAvatar(holder.ivAvatar,
                            activityBean.getGender(), activityBean.getPicture());
                } else {
                    PhotoLoader.setUserAvatar(holder.ivAvatar,
                            activityBean.getGender(), new PictureBean());
                }
            } else {
                PhotoLoader.setDefaultAvatar(holder.ivAvatar, null);
            }
        } else {
			holder.ivAvatar.setVisibility(View.GONE);
		}

		if (is58Type) {
			holder.tvDesc.setText(subContent);
		} else {
			// Photo-upload posts and posts with empty text hide the description.
			if (TextUtils.isEmpty(activityBean.getActivity_desc())||(title!=null&&title.contains("new photo"))) {
				holder.tvDesc.setVisibility(View.GONE);
			} else {
				holder.tvDesc.setVisibility(View.VISIBLE);
				// A body wrapped in one paragraph tag is unwrapped: "<p>Hi</p>" splits into "" and
				// "Hi</p>", which gives "Hi". Any other split count shows the raw text.
				String[] strs = activityBean.getActivity_desc().split("<p>");
				if (strs.length == 2) {
					String str = strs[1];
					str = str.replace("</p>","");
					subContent = str;
					holder.tvDesc.setText(str);
				} else {
					subContent = activityBean.getActivity_desc();
					holder.tvDesc.setText(activityBean.getActivity_desc());
				}
			}
		}

		// Carriage returns become newlines, then links in the text are made into clickable spans;
		// LinkMovementMethod is what lets those spans receive taps.
		String momentsContent = "";
		if (!TextUtils.isEmpty(subContent)) {
			momentsContent = subContent.replace("\r", "\n");
		}
		holder.tvDesc.setMovementMethod(LinkMovementMethod.getInstance());

		if(!TextUtils.isEmpty(momentsContent)) {
			WebInterceptLinkUtils webInterceptLinkUtils = new WebInterceptLinkUtils(mContext, momentsContent);
			SpannableString spannableString = webInterceptLinkUtils.makeSpanText();
			holder.tvDesc.setText(spannableString);
		} else {
			holder.tvDesc.setText(momentsContent);
		}

		if (isShowAllComments) {
			holder.tvDesc.setMaxLines(Integer.MAX_VALUE);
		}

		holder.tvPublishTime.setText(activityBean.getTimestamp());

		// Type 2 posts show all new images in a ViewPager instead of the single picture view.
		if (activityBean.getActivity_type().equals("2")) {
			List<View> listView = new ArrayList<View>();//创建一个集合加入view
			holder.ivPicture.setVisibility(View.GONE);
			if (activityBean.getNew_images() != null) {
				listPictures = activityBean.getNew_images();
			} else {
				listPictures = null;
			}
			int length = 0;
			if (listPictures == null) {
				length = 0;
			} else {
				length = listPictures.size();
			}
			// One page view is inflated per picture. Each loop pass sets the pager and divider
			// visibility, so the last picture decides it: when its URL string is empty, the pager
			// is hidden.
			if (length > 0) {
				holder.vOperateDividerUp.setVisibility(View.GONE);
				holder.vpAlbum.setVisibility(View.VISIBLE);
				for (int i = 0; i < length; i++) {
					//循环将viewpage需要显示的数据封装成view 然后加入集合
					View view = null;
					view = LayoutInflater.from(mContext).inflate(R.layout.item_moments_picture_viewpager, null);
					SimpleDraweeView ivPicture = (SimpleDraweeView) view.findViewById(R.id.ivPicture);
					final PictureBean pictureBean = listPictures.get(i);
					if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
						holder.vOperateDividerUp.setVisibility(View.GONE);
						holder.vpAlbum.setVisibility(View.VISIBLE);
						PhotoLoader.setCropPictureMedium(ivPicture, pictureBean, null);
					} else {
						holder.vOperateDividerUp.setVisibility(View.VISIBLE);
						holder.vpAlbum.setVisibility(View.GONE);
					}
					listView.add(view);
				}
				// A new pager adapter is built on every bind, and its report, like and comment
				// callbacks route back to this item's bean and holder.
				BaseActivity activity = (BaseActivity) mContext;
				mMomentsPicturePagerAdapter = new MomentsPicturePagerAdapter(mContext, listView, activity.getSupportFragmentManager(), listPictures, activityBean, isBlock, isShowAllComments, mOnclickBlockUserListener);
				MomentsPictureListener pictureListener = new MomentsPictureListener() {
					@Override
					public void reportPic() {
						showReportPage(activityBean);
					}
					@Override
					public void likePic() {
						holder.doLike(activityBean);
					}
					@Override
					public void commentPic() {
						doComment(activityBean);
					}
				};
				mMomentsPicturePagerAdapter.setPictrueListener(pictureListener);
				holder.vpAlbum.setAdapter(mMomentsPicturePagerAdapter);
			} else {
				holder.vOperateDividerUp.setVisibility(View.VISIBLE);
				holder.vpAlbum.setVisibility(View.GONE);
			}
		} else {
			// Other types show only the first new image, and only when its URL passes
			// URLUtil.isValidUrl.
			holder.vpAlbum.setVisibility(View.GONE);
			if (activityBean.getNew_images() != null) {
				pictureBean = activityBean.getNew_images().size() > 0 ? activityBean
						.getNew_images().get(0) : null;
			} else {
				pictureBean = null;
			}
			if (pictureBean != null && URLUtil.isValidUrl(pictureBean.getPicture())) {
				holder.vOperateDividerUp.setVisibility(View.GONE);
				holder.ivPicture.setVisibility(View.VISIBLE);
				// Once the final image is decoded, its width and height are passed to ViewUtils to
				// size ivPicture; load failures are only logged through FLog.
				PhotoLoader.setCropPictureMedium(holder.ivPicture, pictureBean.getPicture(), new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
						if(imageInfo != null) {
							if (pictureBean != null) {
								ViewUtils.adjustMomentAndBlogImageView(mContext, imageInfo.getWidth(), imageInfo.getHeight(), holder.ivPicture);
							}
						}
					}

					@Override
					public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

					}

					@Override
					public void onFailure(String id, Throwable throwable) {
						FLog.e(getClass(), throwable, "Error loading %s", id);
					}
				}, null);
			} else {
				holder.vOperateDividerUp.setVisibility(View.VISIBLE);
				holder.ivPicture.setVisibility(View.GONE);
			}
		}

		// A value of "1" means already liked: the button is selected and disabled so it cannot be
		// pressed again. An empty value, the text "null" or any other value leave it enabled and
		// unselected.
		if (TextUtils.isEmpty(activityBean.getLiked())
				|| "null".equals(activityBean.getLiked())) {
			holder.btnLike.setSelected(false);
			holder.btnLike.setEnabled(true);
			holder.btnLike.setText(ViewUtils.getString(R.string.Like));
		} else {
			if ("1".equals(activityBean.getLiked())) {
				holder.btnLike.setSelected(true);
				holder.btnLike.setEnabled(false);
				holder.btnLike.setText(ViewUtils.getString(R.string.Like));
			} else {
				holder.btnLike.setSelected(false);
				holder.btnLike.setEnabled(true);
				holder.btnLike.setText(ViewUtils.getString(R.string.Like));
			}
		}

		// A single tap opens the gallery dialog at the first picture, and a double tap likes. The
		// single-tap path reads the bean from the holder at tap time.
		ViewUtils.registerDoubleClickListener(holder.ivPicture, new ViewUtils.OnDoubleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				if (holder.mActivityItemBean.getNew_images() != null && holder.mActivityItemBean.getNew_images().size() > 0) {
					galleryDialogFragment = new MomentsGalleryDialog(0, holder.mActivityItemBean.getNew_images(), holder.mActivityItemBean.getUsr_id(), holder.mActivityItemBean, 1, false, isBlock, isShowAllComments);

					galleryDialogFragment.setPictureListener(new MomentsPictureListener() {
						@Override
						public void reportPic() {
							showReportPage(activityBean);
						}

						@Override
						public void likePic() {
							holder.doLike(activityBean);
						}

						@Override
						public void commentPic() {
							doComment(activityBean);
						}
					}).setOnclickBlockUserListener(mOnclickBlockUserListener).show(((BaseActivity) mContext).getSupportFragmentManager(), "");
				}
			}

			@Override
			public void OnDoubleClick(View v) {
				holder.doLike(activityBean);
			}
		});

		// The like row is hidden when the item has no likers.
		holder.likeList = activityBean.getLike_list();
		if (holder.likeList == null || holder.likeList.size()<=0) {
			holder.lnlLikeList.setVisibility(View.GONE);
		} else {
			holder.lnlLikeList.setVisibility(View.VISIBLE);
			holder.gvLike.setFocusable(false);
			LikeAdapter likeAdapte = new LikeAdapter(mContext, holder.likeList);
			holder.gvLike.setAdapter(likeAdapte);
			// Taps on empty grid space open the full like list.
			holder.gvLike.setOnTouchBlankPositionListener(new ClickableGridView.OnTouchBlankPositionListener() {
				@Override
				public void onTouchBlank(MotionEvent event) {
					openLikeList(activityBean);
				}
			});

			holder.gvLike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Grid positions 0 to 6 are single likers, and position 7 onward opens the
					// full like list. Tapping the user whose profile this list belongs to, when
					// that user is not the signed-in one, calls mOnClickCurrentUserListener
					// instead of opening another profile screen.
					if (position < 7) {
						MomentLikeBean likeBean = holder.likeList.get(position);

						if (!TextUtils.isEmpty(profileID) && profileID.equals(likeBean.getUsr_id()) && !profileID.equals(App.getUser_2().getUsr_id())) {
							if (mOnClickCurrentUserListener != null) {
								mOnClickCurrentUserListener.onClickCurrentUser();
							}
						} else {
							// A small profile bean is built from the liker's user item and opened
							// with FLAG_ACTIVITY_CLEAR_TASK.
							UserProfileItemBean itemBean = new UserProfileItemBean();
							itemBean.setUsername(likeBean.getUser_item().getUsername());
							itemBean.setUsr_id(likeBean.getUser_item().getUsr_id());
							itemBean.setPicture(likeBean.getUser_item().getPicture());
							itemBean.setGender(likeBean.getUser_item().getGender());
							itemBean.setIsGuest(likeBean.getUser_item().getIsGuest());
							IntentUtils.toUserProfile(mContext, itemBean, true, Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("activity_id", activityBean.getActivity_id());
						ActivityUtils.getInstance().switchActivity(mContext, LikeListActivity.class, bundle);
					}
				}
			});

			// The plural form is chosen from the size of the like list, while the number shown is
			// like_cnt: 2 likers give "<like_cnt> likes" and 1 gives "<like_cnt> like".
			if (activityBean.getLike_list().size() > 1) {
				holder.tvLikesCount.setText(activityBean.getLike_cnt()
						+ " likes");
			} else {
				holder.tvLikesCount.setText(activityBean.getLike_cnt()
						+ " like");
			}
		}

		List<MomentCommentBean> commentsList = activityBean.getComment_list();
		if (commentsList == null || commentsList.size() <= 0) {
			holder.btnComment.setSelected(false);
			holder.rvComments.setVisibility(View.GONE);
			holder.viewMoreComments.setVisibility(View.GONE);
		} else {
			holder.btnComment.setSelected(false);
			// Walks the comments with an Iterator so that the comment matching commentId can be
			// removed during the loop. Any comment by the signed-in user marks the comment button
			// selected.
			Iterator<MomentCommentBean> commentIterator = commentsList.iterator();
			while (commentIterator.hasNext()) {
				MomentCommentBean momentCommentBean = commentIterator.next();
				if (momentCommentBean.getUser_item().getUsr_id().equals(App.getUser_2().getUsr_id())) {
					holder.btnComment.setSelected(true);
				}
				if(!TextUtils.isEmpty(commentId)&&momentCommentBean.getId().equals(commentId)){
					commentIterator.remove();
				}
			}

			// A limit of 0, set by hideAllComments, hides the comment list.
			if (limitCommentCnt == 0) {
				holder.rvComments.setVisibility(View.GONE);
			} else {
				holder.rvComments.setVisibility(View.VISIBLE);
			}
			// Scrolling is turned off so the nested comment list does not scroll inside the feed.
			CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(mContext);
			linearLayoutManager.setScrollEnabled(false);
			holder.rvComments.setLayoutManager(linearLayoutManager);
			
			// Show-all mode renders every comment; otherwise only limitCommentCnt comments are
			// rendered, for example 3.
			CommentsAdapter adapter;
			if (isShowAllComments) {
				adapter = new CommentsAdapter(mContext, activityBean, commentsList,
						commentsList.size(), false, false);
			} else {
				adapter = new CommentsAdapter(mContext, activityBean, commentsList,
						limitCommentCnt, false, false);
			}
			holder.rvComments.setFocusable(false);
			holder.rvComments.setAdapter(adapter);
			if (limitCommentCnt > 0) {
				// The view-all link appears only when there are more comments than the limit
				// outside show-all mode. With 5 comments and a limit of 3 it reads "View all
				// <comment_cnt> comments" and opens DetailActivity with show_comments set.
				if (commentsList.size() > limitCommentCnt && !isShowAllComments) {
					holder.viewMoreComments.setVisibility(View.VISIBLE);
					holder.viewMoreComments.setText("View all "
							+ activityBean.getComment_cnt() + " comments");
					holder.viewMoreComments
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Bundle bd = new Bundle();
									bd.putBoolean("show_comments", true);
									bd.putSerializable("activity_item_bean", holder.mActivityItemBean);
									ActivityUtils.getInstance().switchActivity(mContext, DetailActivity.class, bd, Intent.FLAG_ACTIVITY_CLEAR_TOP);
								}
							});
				} else {
					holder.viewMoreComments.setVisibility(View.GONE);
				}
			}
		}

		// This runs after the comment adapter is built, so the list copied onto the bean is used
		// from the next bind onward.
		if(detailsCommentsList!=null&&detailsCommentsList.size()>0){
			for (MomentCommentBean momentCommentBean : detailsCommentsList) {
				if (momentCommentBean.getUser_item().getUsr_id().equals(App.getUser_2().getUsr_id())) {
					holder.btnComment.setSelected(true);
				}
			}
			holder.mActivityItemBean.setComment_list(detailsCommentsList);
		}

		// Feed rows clip the description at 4 lines with an ellipsis. Show-all mode lifts the
		// limit and requests a layout so the full height is measured.
		holder.tvDesc.setEllipsize(isShowAllComments ? false : true);
		if (isShowAllComments) {
			holder.tvDesc.setMaxLines(Integer.MAX_VALUE);
			holder.tvDesc.requestLayout();
		} else {
			holder.tvDesc.setMaxLines(4);
		}
		
	    if ((commentsList == null || commentsList.size() <= 0) && (holder .likeList == null || holder.likeList.size() <= 0)) {
            holder.vOperateDividerDown.setVisibility(View.VISIBLE);
        } else {
            holder.vOperateDividerDown.setVisibility(View.VISIBLE);
        }

		// The lower divider shows only when the item has likes or comments.
		if ((activityBean.getComment_list() == null || activityBean.getComment_list().size() <= 0) && (activityBean.getLike_list() == null || activityBean.getLike_list().size() <= 0)) {
			holder.vOperateDividerDown.setVisibility(View.GONE);
		} else {
			holder.vOperateDividerDown.setVisibility(View.VISIBLE);
		}
		
		// The favorite button reflects isFavorited, where "1" means selected; the button itself is
		// hidden for every item below.
		if ("1".equals(activityBean.getIsFavorited())) {
			holder.btnFavorite.setSelected(true);
			holder.btnFavorite.setText(ViewUtils
					.getString(R.string.activity_favorited));
		} else {
			holder.btnFavorite.setSelected(false);
			holder.btnFavorite.setText(ViewUtils
					.getString(R.string.activity_favorited));
		}
		
		if (activityBean.getUsr_id().equals(App.getUser_2().getUsr_id())) {
			holder.btnFavorite.setVisibility(View.GONE);
		} else {
			holder.btnFavorite.setVisibility(View.GONE);
		}
		holder.tvTime.setText(activityBean.getTimestamp());
		// Time and the upper divider are shown for moments feeds or when profileneedshowTime is
		// set; tvTime is only ever made visible here.
		if (isMoments || profileneedshowTime) {
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.vOperateDividerUp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for the soft keyboard first. Inside DetailActivity it then only closes the gallery
	 * dialog, if one exists. Elsewhere it opens DetailActivity with the item, block flag, moments
	 * flag and open_keyboard set.
	 */
	private void doComment(ActivityItemBean activityBean) {
		ScreenUtils.showSoftKeyboard(mContext);
		if(mContext instanceof DetailActivity){
			if(galleryDialogFragment!=null){
				galleryDialogFragment.dismiss();
			}
		}else if(activityBean!=null) {
			Bundle bd = new Bundle();
			bd.putBoolean("user_is_block", isBlock);
			bd.putSerializable("activity_item_bean", activityBean);
			bd.putBoolean("is_moments", isMoments);
			bd.putBoolean("open_keyboard", true);
			ActivityUtils.getInstance().switchActivity(mContext, DetailActivity.class, bd);
		}
	}

	/**
	 * Opens LikeListActivity for this item's activity_id.
	 */
	private void openLikeList(ActivityItemBean activityBean) {
		Bundle bundle = new Bundle();
		bundle.putString("activity_id", activityBean.getActivity_id());
		ActivityUtils.getInstance().switchActivity(mContext, LikeListActivity.class, bundle);
	}

	/**
	 * Read only during binding, so a call here takes effect on the next rebind.
	 */
	public void setDetailsCommentsList(List<MomentCommentBean> detailsCommentsList) {
		this.detailsCommentsList = detailsCommentsList;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * The item count plus one for a footer and one for a header; 5 items with both give 7.
	 */
	@Override
	public int getItemCount() {
		int count = activityList.size();
		if (isNeedFooter()) {
			count += 1;
		}
		if (mHeaderView != null) {
			count+=1;
		}
		return count;
	}
	
	
	/**
	 * The footer is checked before the header. With an empty list and only a footer, position 0 is
	 * the footer; with both, position 0 is the header and position 1 the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		// 1 = normal item, 2 = footer, 3 = header
		int type = 1;
		if (needFooter && position == this.getItemCount()-1) {
			type = 2;
		} else if (mHeaderView != null && position == 0) {
			type = 3;
		}
		return type;
	}

	class ItemViewHolder extends RecycleBaseViewHolder {
		@BindViewById(id = "btnFavorite")
		public TextView btnFavorite;
		@BindViewById(id = "ibReportMoments")
		public ImageButton ibReportMoments;
		@BindViewById(id = "tvAgeAndRegion")
		public TextView tvAgeAndRegion;
		@BindViewById(id = "tvDesc")
		public EllipsizeTextView tvDesc;
		@BindViewById(id = "vOperateDividerUp")
		public View vOperateDividerUp;
		@BindViewById(id = "vOperateDividerDown")
		public View vOperateDividerDown;
		@BindViewById(id = "gvLike")
		public ClickableGridView gvLike;
		@BindViewById(id = "btnItemSubmit")
		public Button btnSubmit;
		@BindViewById(id = "ivPicture")
		public SimpleDraweeView ivPicture;
		@BindViewById(id = "tvTitle")
		public TextView tvTitle;
		@BindViewById(id = "tvUserName")
		public TextView tvUserName;
		@BindViewById(id = "ivAvatar")
		public SimpleDraweeView ivAvatar;
		@BindViewById(id = "btnLike")
		public TextView btnLike;
		@BindViewById(id = "btnComment")
		public TextView btnComment;
		@BindViewById(id = "view_more_comments")
		public TextView viewMoreComments;
		@BindViewById(id = "rvComments")
		public NoScrollRecyclerView rvComments;
		@BindViewById(id = "tvLikesCount")
		public TextView tvLikesCount;
		@BindViewById(id = "tvPublishTime")
		public TextView tvPublishTime;
		@BindViewById(id = "ll_avatar_parent")
		public LinearLayout ll_avatar_parent;
		@BindViewById(id = "vpAlbum")
		public ViewPager vpAlbum;
		public BaseActivity activity;
		public ActivityItemBean mActivityItemBean;
		private List<MomentLikeBean> likeList;
		@BindViewById(id = "ibDeleteMoments")
		public ImageButton ibDeleteMoments;
		@BindViewById(id = "tvTime")
		public TextView tvTime;
		@BindViewById(id = "tv_sub_title")
		public TextView subTitle;
		@BindViewById(id = "comment_view")
		public View mCommentView;
		@BindViewById(id = "lnlLikeList")
		public LinearLayout lnlLikeList;
		@BindViewById(id = "bottom_vs")
		public View bottom_vs;

		public ItemViewHolder(View itemView) {
			super(itemView);
		}

		@OnClickEvent(ids = { "cvRootView", "btnLike", "btnComment",
				"ivAvatar", "lnlInfo", "ibReportMoments", "btnItemSubmit",
				"btnFavorite", "tvMore", "tvLikesCount", "comment_view",
				"tvDesc" , "ibDeleteMoments"})
		public void onClickEvent(View view) {
			// The annotation lists the view ids sent to this method; the chain below picks the
			// action from the tapped view's id.
			int viewId = view.getId();
			if (viewId == R.id.cvRootView) {
				openDetail();
			} else if (viewId == R.id.btnLike) {
				// When the author is blocked, like and favorite taps go to
				// mOnclickBlockUserListener instead.
				if(!isBlock) {
					doLike(mActivityItemBean);
				} else {
					if(mOnclickBlockUserListener != null) {
						mOnclickBlockUserListener.onClickBlockUser();
					}
				}
			} else if (viewId == R.id.ivAvatar || viewId == R.id.lnlInfo) {
				// Opens the author's profile unless this list already belongs to that author and
				// that author is not the signed-in user; the keyboard is then hidden.
				if (TextUtils.isEmpty(profileID)
						|| !profileID.equals(mActivityItemBean.getUsr_id())
						|| profileID.equals(App.getUser_2().getUsr_id())) {

					UserProfileItemBean itemBean = new UserProfileItemBean();
					itemBean.setUsername(mActivityItemBean.getUsername());
					itemBean.setUsr_id(mActivityItemBean.getUsr_id());
					itemBean.setGender(mActivityItemBean.getGender());
					IntentUtils.toUserProfile(mContext, itemBean, true, Intent.FLAG_ACTIVITY_SINGLE_TOP);
					ScreenUtils.hideSoftKeyboardIfShow((Activity) mContext);
				}
			} else if (viewId == R.id.btnComment) {
				if (mListener != null) {
					mListener.onActivityComment(view);
				} else {
					doComment(mActivityItemBean);
				}
			} else if (viewId == R.id.ibReportMoments) {
				// The sheet has one report entry. The chosen text is matched against the report
				// string, isFastClick drops repeated taps, and Utils.isReportingConcern stops a
				// second report from opening.
				reportTypeList.clear();
				reportTypeList.add(ViewUtils
						.getString(R.string.profile_menu_report));
				ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext)
				.setCancelableOnTouchMenuOutside(true)
				.setCancelButtonTitle(ViewUtils.getString(R.string.Cancel))
				.setNeedTitle(false)
				.addItems(
						reportTypeList.toArray(new String[reportTypeList
								.size()]))
				.setItemClickListener(
						new ActionSheetDialog.MenuItemClickListener() {

							@Override
							public void onItemClick(int itemPosition) {
								if (!ViewUtils.isFastClick()) {
									String itemText = reportTypeList
											.get(itemPosition);
									if (itemText
											.equals(ViewUtils
													.getString(R.string.profile_menu_report))) {
										if (!Utils.isReportingConcern)
											showReportPage(mActivityItemBean);
									}
								}
							}
						});
				actionSheetDialog.showMenu();
				ScreenUtils.hideSoftKeyboardIfShow(activity);
			} else if (viewId == R.id.btnFavorite) {
				if (!isBlock) {
					doFavorite();
				} else {
					if (mOnclickBlockUserListener != null) {
						mOnclickBlockUserListener.onClickBlockUser();
					}
				}
			} else if (viewId == R.id.tvMore) {
				openDetail();
			} else if (viewId == R.id.tvLikesCount) {
				openLikeList(mActivityItemBean);
			} else if (viewId == R.id.comment_view) {
				ScreenUtils.showSoftKeyboard(mContext);
			} else if (viewId == R.id.tvDesc) {
				openDetail();
			} else if (viewId == R.id.ibDeleteMoments) {
					// Type 21 posts use their own confirmation text. Choosing Delete in the sheet
					// shows a confirm dialog whose positive button calls deleteMoments.
					final int tipContent;
					if (mActivityItemBean.getActivity_type().equals(
							"21")) {
						tipContent = R.string.activity_my_luxury_confirm_deletion;
					} else {
						tipContent = R.string.activity_my_activity_confirm_deletion;
					}
					reportTypeList.clear();
					reportTypeList.add(ViewUtils
							.getString(R.string.btn_delete));
					ActionSheetDialog movemomentActionSheetDialog = new ActionSheetDialog(mContext)
							.setCancelableOnTouchMenuOutside(true)
							.setCancelButtonTitle(ViewUtils.getString(R.string.Cancel))
							.setNeedTitle(false)
							.addItems(
									reportTypeList.toArray(new String[reportTypeList
											.size()]))
							.setItemClickListener(
									new ActionSheetDialog.MenuItemClickListener() {

										@Override
										public void onItemClick(final int itemPosition) {
											if (!ViewUtils.isFastClick()) {
												String itemText = reportTypeList
														.get(itemPosition);
												if (itemText
														.equals(ViewUtils
																.getString(R.string.btn_delete))) {
													new CustomAlertDialog(mContext)
															.builder()
															.setMsg(tipContent
															)
															.setPositiveButton(
																	R.string.btn_delete,
																	new View.OnClickListener() {

																		@Override
																		public void onClick(
																				View v) {
                                                                            deleteMoments();
																		}
																	})
															.setNegativeButton(
																	R.string.Cancel,
																	new View.OnClickListener() {

																		@Override
																		public void onClick(
																				View v) {

																		}
																	}).show();
												}
											}
										}
									});
					movemomentActionSheetDialog.showMenu();
					ScreenUtils.hideSoftKeyboardIfShow(activity);
			}

		}

		/**
		 * Sends the item, block flag, moments flag and momentsTag; FLAG_ACTIVITY_CLEAR_TOP reuses
		 * a running DetailActivity by closing the activities above it.
		 */
		private void openDetail() {
			Bundle bd = new Bundle();
			bd.putSerializable("activity_item_bean", mActivityItemBean);
			bd.putBoolean("user_is_block", isBlock);
			bd.putBoolean("is_moments", isMoments);
			bd.putInt("is_fromMe",momentsTag);
			ActivityUtils.getInstance().switchActivity(mContext, DetailActivity.class, bd, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		/**
		 * A progress dialog is shown before the request and cancelled in onFinish. On success,
		 * MomentsDeleteEvent carries the id, PhotoUpdateMomentsEvent carries the first new image
		 * when there is one, and a hosting DetailActivity is closed. Server errors that have a
		 * message are shown as a toast.
		 */
		private void deleteMoments() {
			final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
			loadingDialog.show();
			HttpApiClient.deleteMoments(mActivityItemBean.getActivity_id())
					.enqueue(new CustomCallBack<BaseBean>() {
						@Override
						public void onSuccess(Call<BaseBean> call,
								BaseBean response) {
							EventUtils.post(new MomentsDeleteEvent(mActivityItemBean.getActivity_id()));
                            if (mActivityItemBean.getNew_images() != null && mActivityItemBean.getNew_images().size() > 0) {
                                EventUtils.post(new PhotoUpdateMomentsEvent(mActivityItemBean.getNew_images().get(0)));
                            }
							if(mContext instanceof DetailActivity){
								DetailActivity activity=(DetailActivity)mContext;
								activity.finish();
							}
						}


						@Override
						public void onFailure(Call<BaseBean> call, Throwable t) {
							super.onFailure(call, t);
						}

						@Override
						public void onFinish(Call<BaseBean> call) {
							super.onFinish(call);
							loadingDialog.cancel();
						}

						@Override
						public void onError(BaseBean errorBean) {
							if(errorBean!=null && !TextUtils.isEmpty(errorBean.errmsg)) {
								ToastUtils.textToast(App.getInstance(), errorBean.errmsg);
							}
						}
					});
		}

		/**
		 * Does nothing when the button is already selected. Otherwise it marks the button selected
		 * and disabled before sending. An item whose id is "temp_id" only gets the button change.
		 * Failure or error restore the button and post ActivityLikeEvent with EREORLIKE.
		 */
		public void doLike(final ActivityItemBean mActivityItemBean) {
			if (!btnLike.isSelected()) {
				btnLike.setSelected(true);
				btnLike.setEnabled(false);
				btnLike.setText(ViewUtils.getString(R.string.Like));

				if(!mActivityItemBean.getActivity_id().equals("temp_id")) {
					// Log like event
					if (mActivityItemBean != null
							&& !TextUtils.isEmpty(mActivityItemBean.getActivity_type())) {
						// The analytics parameter named moments_id carries the activity type, not
						// the activity id.
						HashMap<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("moments_id", mActivityItemBean.getActivity_type());
						AnalyticsHelper.logEvent("moments_like", eventParams);
					}

					RestClient.postActivityLike(mActivityItemBean.getActivity_id()).enqueue(new CustomCallBack<BaseBean>() {
						@Override
						public void onSuccess(Call<BaseBean> call, BaseBean response) {

							// On success, a UserItemBean for the signed-in user, with the first
							// profile picture or null, is put in a MomentLikeBean and posted with
							// SUCCESSLIKE for subscribers.
							UserItemBean mUserItemBean = new UserItemBean();
							mUserItemBean.setUsr_id(App.getUser_2().getUsr_id());
							mUserItemBean.setGender(App.getUser_2().getGender());
							LinkedList<PictureBean> pictures = App.getUser_2().getComplete_profile_info().getPictures();
							if (pictures == null || pictures.size() == 0) {
								mUserItemBean.setPicture(null);
							} else {
								mUserItemBean.setPicture(pictures.get(0));
							}
							mUserItemBean.setUsername(App.getUser_2().getUsername());
							if (isShowAllComments) {
								// Only the detail view raises like_cnt locally; like_cnt must
								// parse as an integer, so "4" becomes "5".
								mActivityItemBean.setLike_cnt((Integer.parseInt(mActivityItemBean.getLike_cnt()) + 1) + "");
							}
							MomentLikeBean likeBean = new MomentLikeBean();
							likeBean.setActivity_id(mActivityItemBean.getActivity_id());
							likeBean.setUsr_id(mUserItemBean.getUsr_id());
							likeBean.setUser_item(mUserItemBean);
							EventUtils.post(new ActivityLikeEvent(mActivityItemBean, likeBean, ActivityLikeEvent.SUCCESSLIKE));
							if (!isShowAllComments) {
								// Feed rows hide the keyboard after a successful like; the detail
								// view leaves it open.
								ScreenUtils.hideSoftKeyboardIfShow((Activity) mContext);
							}
						}

						@Override
						public void onFailure(Call<BaseBean> call, Throwable t) {
							super.onFailure(call, t);
							btnLike.setSelected(false);
							btnLike.setEnabled(true);
							btnLike.setText(ViewUtils.getString(R.string.Like));
							EventUtils.post(new ActivityLikeEvent(mActivityItemBean, null, ActivityLikeEvent.EREORLIKE));
						}

						@Override
						public void onFinish(Call<BaseBean> call) {
							super.onFinish(call);
						}

						@Override
						public void onError(BaseBean errorBean) {
							btnLike.setSelected(false);
							btnLike.setEnabled(true);
							btnLike.setText(ViewUtils.getString(R.string.Like));
							EventUtils.post(new ActivityLikeEvent(mActivityItemBean, null, ActivityLikeEvent.EREORLIKE));
						}
					});
				}
			}

		}

		/**
		 * Chooses the call from isFavorited: "1" removes the favorite, and any other value adds
		 * it. Success flips the flag and rebinds all rows; only a failed add shows a network
		 * toast.
		 */
		private void doFavorite() {
			if (mActivityItemBean.getIsFavorited().equals("1")) {
				RestClient.removeFavor(mActivityItemBean.getUsr_id()).enqueue(
						new CustomCallBack<BaseBean>() {
							@Override
							public void onSuccess(Call<BaseBean> call,
									BaseBean response) {
								mActivityItemBean.setIsFavorited("0");
								notifyDataSetChanged();
							}

							@Override
							public void onFailure(Call<BaseBean> call,
									Throwable t) {
								super.onFailure(call, t);
							}

							@Override
							public void onFinish(Call<BaseBean> call) {
								super.onFinish(call);
							}

							@Override
							public void onError(BaseBean errorBean) {
								
							}
						});
			} else {
				RestClient.addFavor(mActivityItemBean.getUsr_id()).enqueue(
						new CustomCallBack<BaseBean>() {
							@Override
							public void onSuccess(Call<BaseBean> call,
									BaseBean response) {
								ToastUtils.textToast(mContext,
										R.string.favorite_sent);
								mActivityItemBean.setIsFavorited("1");
								notifyDataSetChanged();
							}

							@Override
							public void onFailure(Call<BaseBean> call,
									Throwable t) {
								super.onFailure(call, t);
							}

							@Override
							public void onFinish(Call<BaseBean> call) {
								super.onFinish(call);
							}

							@Override
							public void onError(BaseBean errorBean) {
								ToastUtils.textToast(mContext,
										R.string.network_failed_title);
							}
						});
			}
		}
	}

	/**
	 * Opens the report flow for the author and the moment, with options from the shared
	 * reportOption array. On success, an alert with only an OK button confirms it.
	 */
	protected void showReportPage(ActivityItemBean mActivityItemBean) {
		mActivityItemBean.getUsername();
		final String userId = mActivityItemBean.getUsr_id();
		final String momentId = mActivityItemBean.getActivity_id();
        final String[] reportArray = ViewUtils.getStringArray(com.norrovel.dating.lib.R.array.reportOption);

        ReportUtil.openReport(mContext, reportArray, userId, momentId, new OnReportListener() {
            @Override
            public void onReportSuccess() {
                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(
                        mContext)
                        .builder()
                        .setTitle(
                                ViewUtils
                                        .getString(com.norrovel.dating.lib.R.string.Reported_common_words))
                        .setNegativeButton(com.norrovel.dating.lib.R.string.label_ok,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                customAlertDialog.show();
            }
        });
	}

	/**
	 * Takes effect on the next bind, when a limit of 0 hides each item's comment list.
	 */
	public void hideAllComments() {
		limitCommentCnt = 0;
	}
	
	/**
	 * Read only during binding; the matching comment is removed from each bound item's list.
	 */
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
}
