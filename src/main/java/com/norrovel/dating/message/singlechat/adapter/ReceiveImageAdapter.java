/*
 * Renders an incoming image message and opens a gallery of the chat's images when tapped. get()
 * reuses or inflates the image row. On inflation it also attaches a layout listener that keeps a
 * cover view the same size as the photo. Each bind sets the time, the sender avatar and the photo
 * view's size from the message. It also sets a Fresco controller that loads the body's image URL
 * with its query replaced, with tap-to-retry. The adapter turns the full message list into
 * pictures only on tap, so the gallery reflects the list at that moment.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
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

public class ReceiveImageAdapter {
    /**
     * Typed as BaseActivity, not a plain Context, because the click handler needs its support
     * fragment manager to show the gallery dialog.
     */
    private BaseActivity context;
    private LayoutInflater mInflater;
    private View convertView;
    private Msg msg;
    /**
     * The whole conversation, used only in the click handler to build the gallery's picture list.
     */
    private List<Msg> msgList;

    public ReceiveImageAdapter(BaseActivity context, List<Msg> msgList, Msg msg, View convertView) {
        this.context = context;
        this.msgList = msgList;
        this.msg = msg;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);

    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener) {
        ViewHolderRevImage viewHolderRevImage;
        int resource_id = R.layout.item_message_image_receive;
        if (convertView != null && convertView.getTag(resource_id) != null) {
            viewHolderRevImage = (ViewHolderRevImage) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            viewHolderRevImage = new ViewHolderRevImage(convertView);
            convertView.setTag(resource_id, viewHolderRevImage);

            // Captured as finals for the anonymous listener. Both views belong to this inflated
            // row, so the listener stays correct when the row is rebound to other messages.
            final View mImageCover = viewHolderRevImage.ivCover;
            final View mImageCoverParent = viewHolderRevImage.sdvPhoto;
            // Attached only when a row is inflated, so recycled rows do not stack extra listeners.
            viewHolderRevImage.sdvPhoto.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The resize goes through the app handler instead of running inside the layout
                    // callback. When it runs, the cover takes the photo view's measured width and
                    // height.
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams layoutParams = mImageCover.getLayoutParams();
                            layoutParams.width = mImageCoverParent.getMeasuredWidth();
                            layoutParams.height = mImageCoverParent.getMeasuredHeight();
                            mImageCover.setLayoutParams(layoutParams);
                            mImageCover.postInvalidate();
                        }
                    });
                }
            });
        }
        if (msg.getIsShow() == 1) {
            viewHolderRevImage.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolderRevImage.tvSendTime.setVisibility(View.GONE);
        }
        String gender = "";
        if (msg.getImUser().isOpenProfile()) {
            gender = msg.getImUser().getGender();
        }
        viewHolderRevImage.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        // Replaced on every bind, so a tap uses the message this row was last bound to.
        viewHolderRevImage.sdvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Picture> pictures = IMTool.generateIMImage(msgList);
                // Defaults to the last picture, so the gallery opens at the end when no URL
                // matches; an empty list gives -1.
                int index = pictures.size() - 1;
                for (int i = 0; i < pictures.size(); i++) {
                    // URLs are compared without their query string, after trimming. A picture also
                    // matches when its URL equals the message URL followed by "dele". There is no
                    // break, so the last match wins. For example, body "a/b.jpg?x=1" matches
                    // picture "a/b.jpg?w=720".
                    String[] url = msg.getBody().split("\\?");
                    String[] purl = pictures.get(i).getUri().split("\\?");
                    if (purl[0].trim().equals(url[0].trim()) || purl[0].trim().equals(url[0].trim() + "dele")) {
                        index = i;
                    }
                }
                // The sender's user id is turned into a String by concatenation with an empty
                // string.
                MessageGalleryDialog galleryDialogFragment = MessageGalleryDialog.newInstance(index, pictures, msg.getImUser().getUserid() + "");
                galleryDialogFragment.show(context.getSupportFragmentManager(), "");
            }
        });
        viewHolderRevImage.sdvAvatar.setOnClickListener(onHeadClickListener);
        PhotoLoader.setUserAvatar(viewHolderRevImage.sdvAvatar, gender, msg.getImUser().getPhoto(), msg.getImUser().getUsername());
        // Hands the photo view and the message's ix and iy values to ImageLoadListener.setImageWaH
        // before the load starts.
        ImageLoadListener.setImageWaH(viewHolderRevImage.sdvPhoto, msg.getIx(), msg.getIy());
        // A body that contains "dele" anywhere gives an empty URI, so no image address is
        // requested. Otherwise the query is dropped and "?w=720" is appended, so "p/x.jpg?s=1"
        // becomes "p/x.jpg?w=720".
        Uri uri = Uri.parse(msg.getBody().contains("dele") ? "" : msg.getBody().split("[?]")[0] + "?w=720");
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
        // A new listener is made for each bind and holds the photo view through its draweeView
        // field.
        ImageLoadListener mImageLoadListener = new ImageLoadListener();
        mImageLoadListener.draweeView = viewHolderRevImage.sdvPhoto;
        // Passing the old controller lets Fresco reuse it on the same view. Tap-to-retry lets a
        // failed load restart when the image is tapped.
        PipelineDraweeController controller = (PipelineDraweeController) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setControllerListener(mImageLoadListener)).setImageRequest(request).setTapToRetryEnabled(true).setOldController(viewHolderRevImage.sdvPhoto.getController()).build();
        // Rounding is set to non-circular on every bind, overriding whatever a recycled hierarchy
        // had.
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(false);
        GenericDraweeHierarchy hierarchy = viewHolderRevImage.sdvPhoto.getHierarchy();
        hierarchy.setRoundingParams(params);
        // The placeholder is fit-centered inside the photo view while the request is pending.
        hierarchy.setPlaceholderImage(R.drawable.image_upload_default, ScalingUtils.ScaleType.FIT_CENTER);
        viewHolderRevImage.sdvPhoto.setController(controller);
        return convertView;
    }

    /**
     * Holds the cover, time, avatar, photo and photo container views, filled by the injector once
     * per inflated row.
     */
    class ViewHolderRevImage {
        @BindViewById
        public View ivCover;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public SimpleDraweeView sdvPhoto;
        @BindViewById
        public RelativeLayout rlPhoto;

        public ViewHolderRevImage(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }

}
