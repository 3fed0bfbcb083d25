/*
 * Edits a group chat's display name, and only the owner can save the change. A text watcher keeps
 * the field to ASCII letters, digits, underscores and single inner spaces, then asks the menu to
 * refresh. Each refresh runs onPrepareOptionsMenu, which enables the Save action and attaches its
 * click handler only while the field holds text. Saving calls GroupChatManager with the group name
 * passed in the intent and the trimmed new name. On success the screen closes; on failure it shows
 * an offline toast.
 */
package com.norrovel.dating.message.groupchat;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.norrovel.dating.message.R;

import java.util.regex.Pattern;

public class GroupChatRenameActivity extends ToolbarActivity {
    private TextWatcher mGroupNameTextWatcher;
    private BeautyEditText mNewGroupChatName;
    private String mGroupChatName;
    private String mGroupChatNaturalName;
    private boolean isOwner;


    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);

        // Tints the navigation icon with the disabled colour while pressed and restores the theme
        // colour on release; returning false lets the touch still reach the normal back click.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != mToolbar && null != mToolbar.getNavigationIcon()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }

                return false;
            }
        });
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_groupchat_change_name);
        setCenterTitle(ViewUtils.getString(R.string.Group_name));
        mNewGroupChatName = (BeautyEditText) findViewById(R.id.newGroupChantName);

        // groupChatName is the value later sent to the rename call, while groupChatNaturalName
        // only seeds the text field.
        mGroupChatName = getIntent().getStringExtra("groupChatName");
        mGroupChatNaturalName = getIntent().getStringExtra("groupChatNaturalName");
        isOwner = getIntent().getBooleanExtra("EXTRA_MESSAGE_GROUP_CHAT_IS_OWNER", false);
        mGroupNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //改名不限制空格
                String editable = mNewGroupChatName.getEditText().getText().toString();
                String regEx = "[^ a-zA-Z0-9_]"; // 清除掉除英文、下划线、空格和数字
                Pattern pattern = Pattern.compile(regEx);
                // Example: "Ab-c 1!" becomes "Abc 1" because the hyphen and the exclamation mark
                // are outside the allowed class.
                String filtered = pattern.matcher(editable).replaceAll("");
                // Rewrites the text only when something was stripped, because setText fires this
                // watcher again; the nested pass finds nothing to remove, so the recursion stops.
                if (!editable.equals(filtered)) {
                    mNewGroupChatName.setText(filtered);
                    mNewGroupChatName.getEditText().setSelection(filtered.length());
                }


                // A leading space is trimmed away, and each pass collapses doubled spaces once.
                // For "a   b" with three spaces, one replace gives "a  b", and the re-entered
                // watcher then gives "a b".
                if (s.length() > 0 && (' ' == s.charAt(0))) {
                    mNewGroupChatName.setText(s.toString().trim());
                } else if (s.toString().contains("  ")) {
                    mNewGroupChatName.setText(s.toString().replace("  ", " "));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Triggers onPrepareOptionsMenu so the Save action's enabled state follows the
                // current text.
                invalidateOptionsMenu();
            }
        };
        // The watcher is attached before the initial name is set, so the preset name goes through
        // the same filtering and menu refresh.
        mNewGroupChatName.getEditText().addTextChangedListener(mGroupNameTextWatcher);
        mNewGroupChatName.setText(mGroupChatNaturalName);
        mNewGroupChatName.getEditText().setMaxLines(1);
        // Caps the name at 32 characters, checked as text is entered.
        mNewGroupChatName.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        // Only the owner gets the keyboard; for anyone else the field is disabled and the name can
        // only be read.
        if (isOwner) {
            ScreenUtils.showSoftKeyboard(this);
        } else {
            mNewGroupChatName.getEditText().setEnabled(false);

        }

        mNewGroupChatName.getEditText().setFocusable(true);
        mNewGroupChatName.getEditText().setFocusableInTouchMode(true);
        mNewGroupChatName.getEditText().requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_groupchat_create, menu);
        MenuItem createMenuItem = menu.findItem(R.id.action_create);
        // Non-owners get the action disabled and hidden, so they have no way to save.
        if (!isOwner) {
            //如果不是管理员，需要隐藏菜单
            createMenuItem.setEnabled(false);
            createMenuItem.setVisible(false);
        }
        createMenuItem.setTitle(R.string.Save);
        createMenuItem.setTitleCondensed(ViewUtils.getString(R.string.Save));
        // The action view is cast to a ViewGroup whose first child, when it is a TextView, carries
        // the visible Save label.
        View view = MenuItemCompat.getActionView(createMenuItem);
        View childView = ((ViewGroup) view).getChildAt(0);
        if (childView instanceof TextView) {
            ((TextView) childView).setText(R.string.Save);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem createMenuItem = menu.findItem(R.id.action_create);
        View view = MenuItemCompat.getActionView(createMenuItem);
        // Save is enabled only for non-empty text, and the click listener is attached again on
        // every menu refresh.
        if (!TextUtils.isEmpty(mNewGroupChatName.getText().toString())) {
            ((ViewGroup) view).getChildAt(0).setEnabled(true);
            ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save group chat name
                    ScreenUtils.hideSoftKeyboardIfShow(mActivity);

                    final Dialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
                    loadingDialog.show();

                    // Sends the group name from the intent together with the new name trimmed of
                    // outer spaces.
                    GroupChatManager.getInstance().renameGroupChatName(mGroupChatName, mNewGroupChatName.getText().toString().trim(), new GroupChatManager.RenameGroupChatNameCallBack() {
                        @Override
                        public void success() {
                            // The loading dialog is cancelled on both success and failure before
                            // the screen closes or the toast appears.
                            loadingDialog.cancel();
                            finish();
                        }

                        @Override
                        public void fail() {
                            loadingDialog.cancel();
                            ToastUtils.textToastOnce(GroupChatRenameActivity.this, R.string.network_offline);
                        }
                    });
                }
            });
        } else {
            ((ViewGroup) view).getChildAt(0).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Consumed without further action, because the save click is handled by the listener on
        // the action view itself.
        if (itemId == R.id.action_create) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher so it no longer fires on the field once the activity is destroyed.
        mNewGroupChatName.getEditText().removeTextChangedListener(mGroupNameTextWatcher);
        super.onDestroy();
    }
}
