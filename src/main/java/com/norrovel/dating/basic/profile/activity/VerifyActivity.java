/*
 * Shows a verification screen in one of two modes chosen by the intent extra "verify_type": 0 is
 * photo verification and 1 is income verification. In income mode, the extra "is_verify_photo"
 * decides whether the photo step still comes first. getExtraData fills verifyType and
 * isVerifyPhoto, which the menu, initTopBar and initUI read when building the toolbar and views.
 * Either button opens the upload dialog with a bundle describing the current step. Results come
 * back as VerifyEvent over EventBus, registered in initUI and unregistered in onDestroy. Each
 * result either finishes the screen or moves income mode on to its tax-document step.
 */
package com.norrovel.dating.basic.profile.activity;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.adapter.VerifyTaxAdapter;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.VerifyEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautifulSlipButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Verify Screen
 */
@BindLayoutById(layoutId = "activity_verify")
public class VerifyActivity extends ToolbarActivity implements IntentExtraDataKeyConfig {

    @BindViewById
    private TextView tvHeader;
    @BindViewById
    private TextView tvTitle;
    @BindViewById
    private TextView tvContent;
    @BindViewById
    private TextView tvNote;
    @BindViewById
    private ImageView ivLicense;
    @BindViewById
    private View vBottomSpace;
    @BindViewById
    private Button btnVerifyIncome;
    @BindViewById
    private BeautifulSlipButton bsbVerifyPhoto;
    @BindViewById
    private Button btnVerifyPhoto;
    @BindViewById()
    private LinearLayout lnlIndicate;
    @BindViewById
    private ViewPager mViewPager;
    @BindViewById
    private View vIndicate0;
    @BindViewById
    private View vIndicate1;

    // MenuItem
    private MenuItem moreMenu;

    private Bitmap verifyBitmap;

    /**
     * True once the photo step is done. It is read from the intent and set by onVerifySuccess, and
     * it decides which income-mode views and buttons are active.
     */
    private boolean isVerifyPhoto = false;

    // 验证方式(0: 头像, 1: 收入)
    private int verifyType;

    /**
     * These two drawables become the pages of mViewPager. changeIndicate maps position 0 to
     * vIndicate0 and every other position to vIndicate1, so it only fits exactly two pages.
     */
    private int[] verifyTaxArray = {R.drawable.image_verify_tax_01,
            R.drawable.image_verify_tax_02};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载menu文件到布局
        getMenuInflater().inflate(R.menu.menu_verify_more, menu);
        // Kept so onPrepareOptionsMenu can reach this item's action view.
        moreMenu = menu.findItem(R.id.action_verify_more);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Photo mode hides the "more" action; income mode keeps it visible.
        if (verifyType == 0) {
            menu.findItem(R.id.action_verify_more).setVisible(false);
        }

        // The action view is cast to ViewGroup, and the listener goes on its first child, so taps
        // on that child open the next screen.
        View actionView = MenuItemCompat.getActionView(moreMenu);
        ViewGroup vgActionView = (ViewGroup) actionView;
        View child = vgActionView.getChildAt(0);

        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens VerifyMoreActivity, passing this flag value as it stands.
                ActivityUtils.getInstance().switchActivity(mContext, VerifyMoreActivity.class,
                        272629760);
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void getExtraData() {
        // Missing extras give photo mode (0) with the photo step not yet done.
        verifyType = getIntent().getIntExtra("verify_type", 0);
        isVerifyPhoto = getIntent().getBooleanExtra("is_verify_photo", false);
    }

    @Override
    protected void initTopBar() {
        // 如果设置了navigationIcon的话，可以通过onTouch来处理图片着色
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);

        // Tints the navigation icon while it is pressed and restores the tint on release.
        // Returning false leaves the event unconsumed, so the back click still reaches the
        // toolbar.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (null != mToolbar && null != mToolbar.getNavigationIcon()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 设置Toolbar Navigation的图片滤镜，按下状态
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable),
                                    android.graphics.PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme),
                                    PorterDuff.Mode.SRC_IN);
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        });

        // Only type 1 gets the income title at size 18; 0 and any other value get the photo title.
        if (1 == verifyType) {
            setCenterTitle(R.string.label_verify_income);
            setCenterTitleSize(18.0F);
        } else {
            setCenterTitle(R.string.label_verify_photo);
        }

    }

    @Override
    protected void initUI() {
        // A verifyType other than 0 or 1 skips both branches and keeps the layout defaults, but
        // the adapter and EventBus are still set up below.
        if (verifyType == 0) {
            tvHeader.setText(R.string.label_verify_photo_header);
            tvTitle.setText(R.string.label_verify_photo_method_title);
            tvContent.setText(R.string.label_verify_photo_method_detail);
            tvNote.setVisibility(View.VISIBLE);
            tvNote.setText(R.string.label_verify_photo_method_note);
            btnVerifyPhoto.setText(R.string.btn_verify_now);

            bsbVerifyPhoto.setVisibility(View.GONE);
        } else if (verifyType == 1) {
            tvHeader.setText(R.string.label_verify_income_header);

            // Photo already verified: hide the title, license image and switch, and show the tax
            // pager and indicator. Otherwise the reverse applies, so the income button stays
            // disabled until the photo step succeeds.
            if (isVerifyPhoto) {
                tvTitle.setVisibility(View.GONE);
                tvContent.setText(R.string.label_verify_tax_method_content);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.label_verify_income_method_title);
                tvContent.setText(R.string.label_verify_income_method_content);
            }

            tvNote.setVisibility(View.GONE);

            btnVerifyIncome.setVisibility(View.VISIBLE);
            btnVerifyIncome.setEnabled(isVerifyPhoto);

            ivLicense.setVisibility(isVerifyPhoto ? View.GONE : View.VISIBLE);

            mViewPager.setVisibility(isVerifyPhoto ? View.VISIBLE : View.GONE);
            lnlIndicate.setVisibility(isVerifyPhoto ? View.VISIBLE : View.GONE);

            btnVerifyPhoto.setText(R.string.btn_verify_identity);
            btnVerifyPhoto.setEnabled(!isVerifyPhoto);
            bsbVerifyPhoto.setVisibility(isVerifyPhoto ? View.GONE : View.VISIBLE);

            btnVerifyIncome.setText(R.string.btn_verify_income);

            bsbVerifyPhoto.updateSwichState(true);

            vBottomSpace.setVisibility(View.VISIBLE);
        }

        // The adapter is set in every mode, even while the pager is hidden, so onVerifySuccess
        // only has to make it visible.
        mViewPager.setAdapter(new VerifyTaxAdapter(mActivity, verifyTaxArray));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeIndicate(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Pairs with unregister in onDestroy; events posted before this call are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    private void changeIndicate(int position) {
        // Example: swiping to the second page calls onPageSelected(1), which marks vIndicate1
        // active and vIndicate0 normal.
        if (position == 0) {
            vIndicate0.setBackground((ViewUtils.getDrawable(R.drawable.shape_verify_indicate_activity)));
            vIndicate1.setBackground((ViewUtils.getDrawable(R.drawable.shape_verify_indicate_normal)));
        } else {
            vIndicate0.setBackground((ViewUtils.getDrawable(R.drawable.shape_verify_indicate_normal)));
            vIndicate1.setBackground((ViewUtils.getDrawable(R.drawable.shape_verify_indicate_activity)));
        }
    }

    @Override
    @OnClickEvent(ids = {"btnVerifyPhoto", "btnVerifyIncome"})
    public void onClick(View v) {
        // Drops rapid repeated taps and taps after the context is gone.
        if (null == mContext || ViewUtils.isFastClick()) {
            return;
        }

        Bundle bundle = new Bundle();
        // Both buttons send the same bundle, so the upload dialog tells the photo and income steps
        // apart only by verify_type and is_verify_photo.
        bundle.putInt("ImageSelectorCallFrom", 100);

        // 1表示认证收入信息，否则认证身份信息
        bundle.putInt("verify_type", verifyType);

        // 是否验证过照片
        bundle.putBoolean("is_verify_photo", isVerifyPhoto);

        // 调用上传头像选择弹框
        UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
    }

    @Subscribe
    public void onVerifySuccess(VerifyEvent event) {
        if (event != null) {
            // 认证头像及Income成功
            if (event.type == 0 || isVerifyPhoto) {
                finish();
            } else if (event.type == 1 && !event.isVerifyPhoto) {
                // 认证头像成功
                btnVerifyPhoto.setEnabled(false);
                btnVerifyIncome.setEnabled(true);
                tvTitle.setVisibility(View.GONE);
                tvContent.setText(R.string.label_verify_tax_method_content);
                tvNote.setVisibility(View.GONE);
                // Setting this flag means the next button click sends is_verify_photo true, and
                // the next success finishes the screen.
                isVerifyPhoto = true;

                ivLicense.setVisibility(View.GONE);

                mViewPager.setVisibility(View.VISIBLE);
                lnlIndicate.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
