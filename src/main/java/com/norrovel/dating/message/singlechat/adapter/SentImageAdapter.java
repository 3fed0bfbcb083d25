/*
 * Builds the list row for a sent image message and wires its interactions. get() reuses a
 * convertView that already has a holder under the image layout id, or inflates
 * item_message_image_send. It keeps a cover view sized to the photo and maps the message's send
 * state onto the resend button, tip text and progress bar. It then loads the image twice through
 * showImage: the message body into sdvPhoto and the link with a width query into sdvPhotoCache.
 * Tapping the photo turns the whole msgList into gallery pictures and opens MessageGalleryDialog
 * at this message, and tapping resend passes msg to the caller's MessageChatResend.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.listener.ImageLoadListener;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.dialog.MessageGalleryDialog;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.Picture;
import com.norrovel.dating.message.util.AdapterUtils;
import com.norrovel.dating.message.util.IMTool;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

/**
 * Adapter for a sent image message.
 */
public class SentImageAdapter {
    private LayoutInflater mInflater;
    /**
     * A FragmentActivity rather than a plain Context, because the gallery dialog is shown through
     * its support fragment manager.
     */
    private FragmentActivity context;

    /**
     * The whole conversation list, read only when the photo is tapped, to build the gallery.
     */
    private List<Msg> msgList;
    private View convertView;
    /**
     * The message bound by this instance; showImage also reads its stored image width and height
     * from it.
     */
    Msg msg;

    public SentImageAdapter(FragmentActivity context, List<Msg> msgList, Msg msg, View convertView) {
        this.context = context;
        this.msgList = msgList;
        this.msg = msg;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns the bound row; convertView is replaced when it has nothing under this layout's tag,
     * so callers use the return value. Listeners and visibilities are reset on every call because
     * a recycled row keeps the previous message's state.
     */
    public View get(final AdapterUtils.OnHeadClickListener onHeadClickListener, final ChatListAdapter.MessageChatResend resend) {
        int resource_id = R.layout.item_message_image_send;
        final ViewHolderSendImage finalViewHolder;
        // The tag key is this layout's id, so a view tagged only under item_message_send reads
        // null here and is inflated afresh.
        if (convertView == null || convertView.getTag(resource_id) == null) {
            convertView = mInflater.inflate(resource_id, null);
            finalViewHolder = new ViewHolderSendImage(convertView);
            convertView.setTag(resource_id, finalViewHolder);
            final View mImageCover = finalViewHolder.ivCover;
            final View mImageCoverParent = finalViewHolder.sdvPhoto;
            // Registered only on the inflate path, so each view gets one listener however often it
            // is rebound. Whenever the photo's layout changes, the cover is resized to the photo's
            // measured width and height; the resize is posted to App's handler instead of being
            // applied inside the callback.
            finalViewHolder.sdvPhoto.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams layoutParams = mImageCover.getLayoutParams();
                            layoutParams.width = mImageCoverParent.getMeasuredWidth();
                            layoutParams.height = mImageCoverParent.getMeasuredHeight();
                            mImageCover.setLayoutParams(layoutParams);
                        }
                    });
                }
            });
        } else {
            finalViewHolder = (ViewHolderSendImage) convertView.getTag(resource_id);
        }
        // Same mapping as the text row, with two extra states: -1 hides all three views and -7
        // shows only the progress bar. 2006 shows the tip without the button, and -3, -4, -5 and
        // unlisted values hide everything.
        if (-1 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        } else if (-2 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvTips.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        } else if (-7 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.VISIBLE);
        } else if (1001 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setText(R.string.request_failed);
        } else if (2006 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setText(R.string.message_sender_is_blocked);
        } else if (2004 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setText(R.string.tips_xmpp_error_2004);
        } else if (-3 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        } else if (-4 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        } else if (-5 == msg.getSendState()) {
            finalViewHolder.tvTips.setVisibility(View.GONE);
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        } else if (2007 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setText(R.string.tips_xmpp_error_2007);
        } else if (2003 == msg.getSendState() || 2005 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setText(R.string.tips_xmpp_error_2003_2005);
        } else if (3001 == msg.getSendState() || 3002 == msg.getSendState() || 3003 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvTips.setText(R.string.tips_xmpp_error_3001_3002_3003);
        } else {
            finalViewHolder.tvTips.setVisibility(View.GONE);
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        }


        // Rebound on each call so the captured msg and holder belong to the current message. The
        // Runnable hides the button and shows the spinner when the resend implementation runs it.
        finalViewHolder.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend.sendMessageAgain(msg, new Runnable() {
                    @Override
                    public void run() {
                        finalViewHolder.btnResend.setVisibility(View.GONE);
                        finalViewHolder.pbResend.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        if (msg.getIsShow() == 1) {
            finalViewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            finalViewHolder.tvSendTime.setVisibility(View.GONE);
        }
        // The time string is parsed as HTML, so any markup it carries renders.
        finalViewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils
                .transformTimeInside(msg.getTime())));
        finalViewHolder.sdvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Picture> pictures = IMTool.generateIMImage(msgList);
                // The default index is the last picture, used when nothing matches; with an empty
                // picture list it is -1.
                int index = pictures.size() - 1;
                // The loop never breaks, so the last matching picture wins.
                for (int i = 0; i < pictures.size(); i++) {
                    if (msg.getBody().contains("file:///")) {
                        if (msg.getBody().equals(pictures.get(i).getUri())) {
                            index = i;
                        }
                    } else {
                        String url[] = msg.getBody().split("\\?");
                        String purl[] = pictures.get(i).getUri().split("\\?");
                        if (purl[0].trim().equals(url[0].trim())) {
                            index = i;
                        }
                    }
                }
                // The dialog gets the chosen index, the picture list and the usr_id of
                // App.getUser_2(), and is shown with an empty fragment tag.
                MessageGalleryDialog galleryDialogFragment = MessageGalleryDialog.newInstance(index, pictures, App.getUser_2()
                        .getUsr_id());
                galleryDialogFragment.show(context.getSupportFragmentManager(), "");
            }
        });

        finalViewHolder.sdvAvatar.setOnClickListener(onHeadClickListener);
        PhotoLoader.setMyAvatar(finalViewHolder.sdvAvatar);
        // Both drawees are sized from the same message dimensions. sdvPhoto loads the body, and
        // sdvPhotoCache loads the link with "?w=720" appended, so a link L becomes "L?w=720".
        showImage(finalViewHolder.sdvPhoto, msg.getBody());
        showImage(finalViewHolder.sdvPhotoCache, msg.getLink() + "?w=720");
        return convertView;
    }


    /**
     * View holder for a sent image message.
     */
    class ViewHolderSendImage {
        /**
         * The tv send time and tv hint tips of message.
         */
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvTips;
        /**
         * The sdv avatar of message.
         */
        @BindViewById
        public SimpleDraweeView sdvAvatar;/**
         * The content.
         */
        @BindViewById
        public RelativeLayout rlImageContain;
        /**
         * Second drawee, loaded from the message link with a width query.
         */
        @BindViewById
        public SimpleDraweeView sdvPhotoCache;
        /**
         * The photo of message.
         */
        @BindViewById
        public SimpleDraweeView sdvPhoto;

        /**
         * Overlay whose size is kept equal to sdvPhoto's by the layout-change listener set in
         * get().
         */
        @BindViewById
        public View ivCover;
        @BindViewById
        public Button btnResend;
        @BindViewById
        public ProgressBar pbResend;


        /**
         * Instantiates viewHolder.
         *
         * @param contentView the content view
         */
        public ViewHolderSendImage(View contentView) {
            // Binds the annotated fields through MasonViewUtils, using the enclosing activity.
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }

    /**
     * Loads url into imageView with Fresco. The view is first sized from the message's ix and iy,
     * then given a controller whose listener is a fresh ImageLoadListener that points back at the
     * view.
     */
    private void showImage(SimpleDraweeView imageView, String url) {
        ImageLoadListener.setImageWaH(imageView, msg.getIx(), msg.getIy());
        Uri uri = Uri.parse(url);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .build();
        ImageLoadListener mImageLoadListener = new ImageLoadListener();
        mImageLoadListener.draweeView = imageView;
        // Passing the view's current controller as the old one lets Fresco reuse it when the row
        // is recycled, instead of building a new one each bind.
        PipelineDraweeController controller = (PipelineDraweeController) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setControllerListener(mImageLoadListener))
                .setImageRequest(request))
                .setOldController(imageView.getController()))
                .build();
        // These rounding params have circle rounding off and replace whatever the hierarchy had,
        // so a reused view is not cropped to a circle.
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(false);
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        hierarchy.setRoundingParams(params);

        // 设置加载时默认显示图
        hierarchy.setPlaceholderImage(R.drawable.image_upload_default,
                ScalingUtils.ScaleType.FIT_CENTER);
        // 加载url
        imageView.setController(controller);
    }
}
