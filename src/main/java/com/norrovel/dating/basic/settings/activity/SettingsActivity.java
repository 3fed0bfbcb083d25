/*
 * Shows each page in one content frame: showPage builds the fragment with createPage, sets the
 * toolbar title, replaces the frame and records the page code on the back stack. initUI shows
 * whatever targetPage holds after getExtraData has read it from the intent. Pages navigate through
 * onPageChange and clearPage; back, the system back key and the toolbar home item all go through
 * back, which pops the recorded codes and shows the one below. Subclasses change the start page by
 * overriding firstPage.
 */
package com.norrovel.dating.basic.settings.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.fragment.AboutFragment;
import com.norrovel.dating.basic.settings.fragment.AccountFragment;
import com.norrovel.dating.basic.settings.fragment.BlockListFragment;
import com.norrovel.dating.basic.settings.fragment.ConnectionsFragment;
import com.norrovel.dating.basic.settings.fragment.EmailResetFragment;
import com.norrovel.dating.basic.settings.fragment.FAQFragment;
import com.norrovel.dating.basic.settings.fragment.FeedbackFragment;
import com.norrovel.dating.basic.settings.fragment.NotificationSettingsFragment;
import com.norrovel.dating.basic.settings.fragment.PasswordResetFragment;
import com.norrovel.dating.basic.settings.fragment.PrivacyFragment;
import com.norrovel.dating.basic.settings.fragment.SettingsOptionsFragment;
import com.norrovel.dating.basic.settings.fragment.UsernameChangeFragment;
import com.norrovel.dating.basic.settings.fragment.WebViewFragment;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * Host of the settings pages, one at a time, named by their PageConfig codes. It opens at the
 * intent's extra_target_page (the options list by default); the pages it has shown form the back
 * stack, and EXTRA_SETTINGS_NONE or backing out of the first page closes it.
 */
@BindLayoutById(layoutId = "activity_settings")
public class SettingsActivity extends ToolbarActivity implements OnPageChangeListener, PageConfig {

    private int targetPage = EXTRA_SETTINGS_OPTIONS;

    @Override
    protected void getExtraData() {
        // A missing extra falls back to firstPage(), so a subclass's override only applies when
        // the intent names no page.
        targetPage = getIntent().getIntExtra("extra_target_page", firstPage());
    }

    /**
     * The page shown when the intent names none.
     */
    protected int firstPage() {
        return EXTRA_SETTINGS_OPTIONS;
    }

    @Override
    protected void initTopBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void initUI() {
        // All intent extras become the first page's arguments, which is how a web page opened
        // directly receives its target code and URL.
        showPage(targetPage, getIntent().getExtras());
    }

    /**
     * The bundle becomes the page's arguments (the web pages read extra_target_page and extra_url
     * from it).
     */
    private void showPage(int page, Bundle bundle) {
        Fragment fragment = createPage(page);
        // A code that createPage does not know closes the activity before anything is added to the
        // back stack, rather than leaving an empty frame.
        if (fragment == null) {
            finish();
            return;
        }
        // A null bundle becomes an empty one so pages can read arguments without a null check;
        // otherwise the mappings are copied into a new Bundle for this page.
        fragment.setArguments(bundle == null ? new Bundle() : new Bundle(bundle));
        // The pages that edit (password, email, username) put their Save item in the toolbar.
        fragment.setHasOptionsMenu(true);
        setPageTitle(page);
        // Replace keeps a single page in the frame; commitAllowingStateLoss does not throw when a
        // switch comes after the state is saved, but that switch may be lost if the activity is
        // restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flSettingsContent, fragment)
                .commitAllowingStateLoss();
        // Recorded on every call, including pages reopened by back, which is why back pops before
        // it shows.
        addToBackStack(page);
    }

    private Fragment createPage(int page) {
        switch (page) {
            case EXTRA_SETTINGS_OPTIONS:
                return new SettingsOptionsFragment();
            case EXTRA_SETTINGS_NOTIFICATION:
                return new NotificationSettingsFragment();
            case EXTRA_SETTINGS_BLOCKED_MEMBER:
                return new BlockListFragment();
            case EXTRA_SETTINGS_PRIVACY:
                return new PrivacyFragment();
            case EXTRA_SETTINGS_ABOUT:
                return new AboutFragment();
            case EXTRA_SETTINGS_PASSWORD:
                return new PasswordResetFragment();
            case EXTRA_SETTINGS_EMAIL:
                return new EmailResetFragment();
            case EXTRA_SETTINGS_ACCOUNT:
                return new AccountFragment();
            case EXTRA_SETTINGS_CONNECTIONS:
                return new ConnectionsFragment();
            // These four codes share one fragment, which tells them apart by the extra_target_page
            // in its arguments.
            case EXTRA_SETTINGS_SERVICE_AGREEMENT:
            case EXTRA_SETTINGS_PRIVACY_POLICY:
            case EXTRA_SETTINGS_WEB_VIEW:
            case EXTRA_SETTINGS_CUSTOM_URL:
                return new WebViewFragment();
            case EXTRA_SETTINGS_USERNAME:
                return new UsernameChangeFragment();
            case EXTRA_SETTINGS_FEEDBACK:
                return new FeedbackFragment();
            case EXTRA_SETTINGS_FAQ:
                return new FAQFragment();
            default:
                return null;
        }
    }

    /**
     * The web pages set their own titles.
     */
    private void setPageTitle(int page) {
        int titleId;
        switch (page) {
            case EXTRA_SETTINGS_NOTIFICATION:
                titleId = R.string.settings_title_notifications;
                break;
            case EXTRA_SETTINGS_BLOCKED_MEMBER:
                titleId = R.string.settings_title_blocked_members;
                break;
            case EXTRA_SETTINGS_PRIVACY:
                titleId = R.string.settings_title_privacy;
                break;
            case EXTRA_SETTINGS_ABOUT:
                titleId = R.string.settings_title_about;
                break;
            case EXTRA_SETTINGS_PASSWORD:
                titleId = R.string.settings_title_password;
                break;
            case EXTRA_SETTINGS_EMAIL:
                titleId = R.string.settings_title_email;
                break;
            case EXTRA_SETTINGS_ACCOUNT:
                titleId = R.string.settings_title_account;
                break;
            case EXTRA_SETTINGS_CONNECTIONS:
                titleId = R.string.settings_title_connections;
                break;
            case EXTRA_SETTINGS_USERNAME:
                titleId = R.string.settings_title_username;
                break;
            case EXTRA_SETTINGS_FEEDBACK:
                titleId = R.string.settings_title_feedback;
                break;
            case EXTRA_SETTINGS_FAQ:
                titleId = R.string.settings_title_faq;
                break;
            case EXTRA_SETTINGS_OPTIONS:
                titleId = R.string.settings_title_settings;
                break;
            // The web codes and any unknown code return here without calling setCenterTitle, so
            // the previous title stays until the page sets one.
            default:
                return;
        }
        setCenterTitle(titleId);
    }

    @Override
    public void onPageChange(int from, int to) {
        onPageChange(from, to, null);
    }

    @Override
    public void onPageChange(int from, int to, Bundle bundle) {
        // The keyboard is closed before every switch, including finishing, so it does not stay
        // open over the next page.
        closeKeyBoard();
        // EXTRA_SETTINGS_NONE finishes without touching the back stack.
        if (to == EXTRA_SETTINGS_NONE) {
            finish();
            return;
        }
        showPage(to, bundle);
    }

    @Override
    public void clearPage(int page) {
        popFormBackStack(Integer.valueOf(page));
    }

    @Override
    public void back() {
        closeKeyBoard();
        // popFormBackStack drops the page shown and hands back the one below it, which showPage
        // puts on the stack again.
        Integer previous = popFormBackStack();
        // Null or -1 means no page lies below the current one. Otherwise the earlier page is
        // rebuilt as a new fragment with empty arguments, not the bundle it was first opened with.
        if (previous == null || previous == -1) {
            finish();
        } else {
            showPage(previous, null);
        }
    }

    @Override
    public void onBackPressed() {
        // The page transactions are never added to the FragmentManager's back stack, so the system
        // back key must go through this activity's own stack instead.
        back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home arrow is handled here; a page's Save item and all other items fall
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
