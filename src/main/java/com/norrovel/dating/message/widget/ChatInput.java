/*
 * Chat input bar that switches between typing, voice, emoticon and attachment panels and hands
 * send actions to an OnEditListener. The constructor inflates the layout and lets MasonViewUtils
 * bind the annotated fields and click method; initView then wires the text watcher, the focus
 * listener and the voice-touch listener. updateView moves between InputMode values by first
 * undoing the current mode's changes in leavingCurrentState, then applying the new one. Taps on
 * send, photo and image either open the upgrade page or, when replies are allowed, check the
 * needed runtime permission and call the listener.
 */
package com.norrovel.dating.message.widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatInput extends FrameLayout implements TextWatcher {
    /**
     * Passed with every runtime permission request here; Android delivers the grant result to the
     * host Activity's onRequestPermissionsResult under this code, not to this view.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    public enum InputMode {
        TEXT, VOICE, EMOTICON, MORE, VIDEO, NONE
    }

    /**
     * Callbacks the host supplies through setListener; sending fires on every text change while
     * the box is non-empty, and checkNetwork gates the upgrade path in onClick.
     */
    public interface OnEditListener {
        void sending();

        void sendMsg();

        void sendImage();

        void sendPhoto();

        boolean checkNetwork();
    }

    /**
     * Starts as NONE, so the first updateView call with another mode has nothing to undo.
     */
    private InputMode inputMode = InputMode.NONE;
    @BindViewById
    private EditText etInput;
    @BindViewById
    private TextView btnSend;
    @BindViewById
    private ImageButton btnOpenKeyboard;
    @BindViewById
    private ImageButton btnSendVoice;
    @BindViewById
    private TextView tvVoiceTips;
    @BindViewById
    private ImageButton btnEmotion;
    @BindViewById
    private LinearLayout lnlEmoticon;
    @BindViewById
    private LinearLayout lnlAttachment;

    /**
     * Set once the emoticon grid is built, so prepareEmoticon fills the container only once.
     */
    private boolean isEmoticonReady;
    /**
     * True between the finger going down and up on the voice tip; updateVoiceView reads it to pick
     * the label and background.
     */
    private boolean isHoldVoiceBtn;
    private OnEditListener mListener;
    private Context mContext;

    /**
     * Whether the box holds text; setSendBtn reads it only when the Enable_SendPhoto flag is on.
     */
    private boolean isSendVisible;
    /**
     * Defaults to false, so until RefreshReplySta(true) is called every handled tap takes the
     * upgrade path.
     */
    private boolean mCanReply = false;

    public ChatInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_chat_input, null, false);
        // Injection must happen before initView, because the bound fields stay null until then.
        MasonViewUtils.getInstance(mContext).inject(this, contentView);
        addView(contentView);
        initView();
    }

    public ChatInput(Context context) {
        this(context, null, 0);
    }

    public ChatInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        setSendBtn();
        // The tip consumes every touch by returning true, so it keeps receiving events through
        // ACTION_UP; other actions leave the pressed state unchanged.
        tvVoiceTips.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isHoldVoiceBtn = true;
                        updateVoiceView();
                        break;
                    case MotionEvent.ACTION_UP:
                        isHoldVoiceBtn = false;
                        updateVoiceView();
                        break;
                }
                return true;
            }
        });

        // Overrides what setSendBtn just applied: after initView the send button is disabled and
        // uses the hint colour, whatever the Enable_SendPhoto flag says.
        btnSend.setTextColor(ViewUtils.getColor(R.color.text_hint));
        btnSend.setEnabled(false);
        etInput.addTextChangedListener(this);
        // Focusing the box switches to TEXT mode, which closes any emoticon, voice or attachment
        // panel.
        etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateView(InputMode.TEXT);
                }
            }
        });
        // Computed after setSendBtn ran above, so that first call saw the default false.
        isSendVisible = etInput.getText().length() == 0 ? false : true;
    }

    /**
     * After this call, typing no longer updates the send button, calls sending() or trims repeated
     * newlines.
     */
    public void clearTextChangedListener(){
        if (etInput != null) {
            etInput.removeTextChangedListener(this);
        }
    }

    private void updateView(InputMode mode) {
        // The early return keeps a repeated request from hiding and reshowing the same panel or
        // refocusing the box.
        if (mode == inputMode) {
            return;
        }
        // Must run before inputMode is reassigned, because it switches on the old mode to undo it.
        leavingCurrentState();
        inputMode = mode;
        switch (mode) {
            case TEXT:
                // The soft keyboard is requested only when focus was actually granted.
                if (etInput.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case VOICE:
                tvVoiceTips.setVisibility(View.VISIBLE);
                btnSendVoice.setVisibility(View.GONE);
                btnOpenKeyboard.setVisibility(View.VISIBLE);
                break;
            case EMOTICON:
                if (!isEmoticonReady) {
                    prepareEmoticon();
                }
                lnlEmoticon.setVisibility(View.VISIBLE);
                break;
            case MORE:
                lnlAttachment.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reverses what updateView showed for the mode being left; NONE and VIDEO have no case and
     * change nothing.
     */
    private void leavingCurrentState() {
        switch (inputMode) {
            case TEXT:
                // The view's context must be an Activity, or this cast throws.
                ScreenUtils.hideSoftKeyboardIfShow((Activity) mContext);
                etInput.clearFocus();
                break;
            case VOICE:
                tvVoiceTips.setVisibility(View.GONE);
                btnSendVoice.setVisibility(View.VISIBLE);
                btnOpenKeyboard.setVisibility(View.GONE);
                break;
            case EMOTICON:
                lnlEmoticon.setVisibility(View.GONE);
                break;
            case MORE:
                lnlAttachment.setVisibility(View.GONE);
                break;
        }
    }

    private void updateVoiceView() {
        if (isHoldVoiceBtn) {
            tvVoiceTips.setText(ViewUtils.getString(R.string.chat_release_send));
            tvVoiceTips.setBackground(ViewUtils.getDrawable(R.drawable.btn_voice_pressed));
        } else {
            tvVoiceTips.setText(ViewUtils.getString(R.string.chat_press_talk));
            tvVoiceTips.setBackground(ViewUtils.getDrawable(R.drawable.btn_voice_normal));
        }
    }

    public void setListener(OnEditListener listener) {
        this.mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even spaces, counts as visible and fires sending() on each change.
        isSendVisible = (s == null || s.length() <= 0) ? false : true;
        setSendBtn();
        if (isSendVisible && mListener != null) {
            mListener.sending();
        }

        // The final button state is set here, so whether the text is empty outweighs the flag
        // checked in setSendBtn.
        if (TextUtils.isEmpty(s)) {
            btnSend.setTextColor(ViewUtils.getColor(R.color.text_hint));
            btnSend.setEnabled(false);
        } else {
            btnSend.setTextColor(ViewUtils.getColor(R.color.normal_button_bg));
            btnSend.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        int number = s.length();
        if (number > 0) {
            // Only the last character is checked: the trim runs when the text ends in a newline
            // and contains three newlines in a row anywhere.
            String id = s.charAt(s.length() - 1) + "";
            if (!TextUtils.isEmpty(s.toString().trim())) {
                if (id.equals("\n")) {
                    if (s.toString().contains("\n\n\n")) {
                        // The watcher is removed so that the setText in cutN does not re-enter
                        // this method; cutN adds it back.
                        etInput.removeTextChangedListener(this);
                        // For example, "hi\n\n\n" becomes "hi\n\n" with the cursor at index 4, the
                        // new end.
                        cutN(etInput, s.toString());
                    }
                }
            } else {
                // Text made only of whitespace is cleared; the nested call that setText triggers
                // sees an empty string and does nothing.
                etInput.setText("");
            }
        }
    }

    /**
     * Expects the watcher to have been removed beforehand, since it registers it again after
     * dropping one trailing character.
     */
    private void cutN(EditText editText, String string) {
        editText.setText(string.substring(0, string.length() - 1));
        editText.setSelection(string.length() - 1);
        if (editText != null) {
            editText.addTextChangedListener((TextWatcher) this);
        }
    }

    private void setSendBtn() {
        // With the Enable_SendPhoto flag off the button is always enabled; with it on, the button
        // follows isSendVisible.
        if (ViewUtils.getBoolean(R.bool.Enable_SendPhoto)) {
            if (isSendVisible) {
                btnSend.setTextColor(ViewUtils.getColor(R.color.normal_button_bg));
                btnSend.setEnabled(true);
            } else {
                btnSend.setTextColor(ViewUtils.getColor(R.color.text_hint));
                btnSend.setEnabled(false);
            }
        } else {
            btnSend.setTextColor(ViewUtils.getColor(R.color.normal_button_bg));
            btnSend.setEnabled(true);
        }
    }

    private void prepareEmoticon() {
        if (lnlEmoticon != null) {
            // Builds 5 rows of 7 from the assets emoticon/0.gif to emoticon/34.gif, with index = i
            // * 7 + j, so i = 2, j = 3 loads 17.gif.
            for (int i = 0; i < 5; i++) {
                final LinearLayout lnlLayout = new LinearLayout(getContext());
                lnlLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                for (int j = 0; j < 7; j++) {
                    try {
                        AssetManager am = getContext().getAssets();
                        final int index = i * 7 + j;
                        InputStream inputStream = am.open(String.format("emoticon/%d.gif", index));
                        Bitmap bitMap = BitmapFactory.decodeStream(inputStream);
                        Matrix mather = new Matrix();
                        int width = bitMap.getWidth();
                        int height = bitMap.getHeight();
                        // Each image is enlarged 3.5 times in both directions with filtering; the
                        // same bitmap is shown in the grid and reused for the inserted span.
                        mather.postScale(3.5f, 3.5f);
                        final Bitmap resizedBitmap = Bitmap.createBitmap(bitMap, 0, 0, width,
                                height, mather, true);
                        ImageView imageView = new ImageView(getContext());
                        imageView.setImageBitmap(resizedBitmap);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                        lnlLayout.addView(imageView);
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String prefix = String.valueOf(index);
                                // Inserts the index as text, such as "17", with an ImageSpan over
                                // all its digits, so the box shows the image while the text itself
                                // carries the number.
                                SpannableString spannableString = new SpannableString(String.valueOf(index));
                                ImageSpan imageSpan = new ImageSpan(getContext(), resizedBitmap, ImageSpan.ALIGN_BASELINE);
                                spannableString.setSpan(imageSpan, 0, prefix.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                etInput.append(spannableString);
                            }
                        });
                        // An IOException from opening or closing an asset is swallowed; when
                        // opening fails, that cell is never added to the row.
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                lnlEmoticon.addView(lnlLayout);
            }
            // Set only when the container exists, so a null container leaves the grid to be tried
            // again on the next switch to EMOTICON.
            isEmoticonReady = true;
        }
    }

    /**
     * Stores whether replying is allowed; onClick reads it on every tap.
     */
    public void RefreshReplySta(Boolean CanRepaly) {
        mCanReply = CanRepaly;
    }

    @OnClickEvent(ids = {"ivSendImage", "ivSendPhoto", "btnSend"})
    public void onClick(View v) {
        final Activity activity = (Activity) getContext();
        int resId = v.getId();
        // Without reply rights, a tap logs an upgrade event named for the button and opens the
        // Upgrade page, but only when checkNetwork returns true; setListener must have been called
        // first.
        if (!mCanReply) {
            if (mListener.checkNetwork()) {
                if (resId == R.id.btnSend) {
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_MESSAGE_SEND");
                } else if (resId == R.id.ivSendPhoto) {
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_MESSAGE_PHOTO");
                } else if (resId == R.id.ivSendImage) {
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_MESSAGE_IMAGE");
                }
                ActivityUtils.getInstance().openPage(getContext(), "Upgrade");
            }
        } else {
            if (resId == R.id.btnSend) {
                mListener.sendMsg();
            }
            if (resId == R.id.ivSendPhoto) {
                ScreenUtils.hideSoftKeyboardIfShow(activity);
                // When the cached send-photo setting is "0", a tip dialog comes first and only its
                // OK button continues; any other value proceeds at once.
                if ("0".equals(CacheUtils.getInstance().getSendPhoto())) {
                    CustomAlertDialog diaPhoto = new CustomAlertDialog(mContext);
                    diaPhoto.builder().setMsg(R.string.Select_photo_tips).
                            setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // If the camera permission is missing, it is requested and
                                    // sendPhoto is not called; the user must tap again once it is
                                    // granted.
                                    if (activity != null && requestCamera(activity)) {
                                        mListener.sendPhoto();
                                    }
                                }
                            }).show();
                } else {
                    if (activity != null && requestCamera(activity)) {
                        mListener.sendPhoto();
                    }
                }
            }
            if (resId == R.id.ivSendImage) {
                ScreenUtils.hideSoftKeyboardIfShow(activity);
                if ("0".equals(CacheUtils.getInstance().getSendPhoto())) {
                    CustomAlertDialog diaPhoto = new CustomAlertDialog(mContext);
                    diaPhoto.builder().setMsg(R.string.Select_photo_tips).
                            setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same flow for gallery images, gated on the external storage
                                    // write permission instead of the camera.
                                    if (activity != null && requestStorage(activity)) {
                                        mListener.sendImage();
                                    }
                                }
                            }).show();
                } else {
                    if (activity != null && requestStorage(activity)) {
                        mListener.sendImage();
                    }
                }
            }
            // Without the audio permission, the bar stays in its current mode until the permission
            // is granted and the button is tapped again.
            if (resId == R.id.btnSendVoice) {
                if (activity != null && requestAudio(activity)) {
                    updateView(InputMode.VOICE);
                }
            }
            if (resId == R.id.btnOpenKeyboard) {
                updateView(InputMode.TEXT);
            }
            if (resId == R.id.btnEmotion) {
                // The emoticon button toggles: from EMOTICON it returns to TEXT, and from any
                // other mode it opens the emoticon grid.
                updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
            }
        }
    }

    /**
     * Returns the box's live Editable, including any emoticon spans.
     */
    public Editable getText() {
        return etInput.getText();
    }

    public void requestedFocus() {
        etInput.requestFocus();
    }

    public void setText(String text) {
        etInput.setText(text);
    }

    public void setHint(String hint) {
        etInput.setHint(hint);
    }

    /**
     * Routes through updateView, so setting the current mode again does nothing.
     */
    public void setInputMode(InputMode inputMode) {
        updateView(inputMode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestVideo(Activity activity) {
        // Collects every missing permission among camera and audio and asks for them in one
        // request, returning false; it returns true when none are missing or below Android M.
        if (afterM()) {
            List<String> mPermissionList = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA);
            }
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            //如果权限列表里有系统没有授予的权限，去向系统申请权限
            if (mPermissionList.size() != 0) {
                activity.requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            } else {
                int permissionCheck = activity.checkSelfPermission(Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE_ASK_PERMISSIONS);
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestCamera(Activity activity) {
        if (afterM()) {
            int permissionCheck = activity.checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestAudio(Activity activity) {
        if (afterM()) {
            int permissionCheck = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestStorage(Activity activity) {
        if (afterM()) {
            int permissionCheck = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Android M is the first version with runtime permission checks and requests.
     */
    private boolean afterM() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }
}
