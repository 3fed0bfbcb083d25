/*
 * Builds the settings menu from two lists kept in step: the row titles shown by the ListView and
 * the page code behind each row. A tapped row is mapped to its code, and openOption turns it into
 * a logout, a detour to the upgrade page, or a page change reported to the host activity. The host
 * must implement OnPageChangeListener, which is checked when the fragment attaches.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list: each entry opens its settings page; the last one logs out. Changing the
 * username is for gold members, others are sent to the upgrade page.
 */
public class SettingsOptionsFragment extends BaseFragment implements PageConfig {

    /**
     * Entry code of Log out, outside the page codes.
     */
    private static final int OPTION_LOGOUT = -1;

    /**
     * Filled in by the view-injection annotation before viewCreated runs, so it is usable there.
     */
    @BindViewById
    private ListView lvSettingsOptions;

    private OnPageChangeListener mListener;
    /**
     * Page code of each row: entry i is the code of list row i, so it must grow in exactly the
     * same order as the adapter's titles.
     */
    private final List<Integer> mPages = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with ClassCastException,
            // which is turned into a RuntimeException naming the host.
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_options, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        List<String> titles = new ArrayList<>();
        // viewCreated can run again on the same fragment instance when its view is rebuilt;
        // without clearing, old codes would stay in front of the new ones and rows would map to
        // stale entries.
        mPages.clear();
        addOption(titles, R.string.settings_title_notifications, EXTRA_SETTINGS_NOTIFICATION);
        addOption(titles, R.string.settings_title_privacy, EXTRA_SETTINGS_PRIVACY);
        addOption(titles, R.string.settings_title_blocked_members, EXTRA_SETTINGS_BLOCKED_MEMBER);
        // Connected accounts only matter where Facebook sign-in is offered.
        if (ViewUtils.getBoolean(R.bool.splash_has_face_book_button)) {
            addOption(titles, R.string.settings_title_connections, EXTRA_SETTINGS_CONNECTIONS);
        }
        addOption(titles, R.string.settings_title_username, EXTRA_SETTINGS_USERNAME);
        addOption(titles, R.string.settings_title_password, EXTRA_SETTINGS_PASSWORD);
        addOption(titles, R.string.settings_title_email, EXTRA_SETTINGS_EMAIL);
        addOption(titles, R.string.settings_title_faq, EXTRA_SETTINGS_FAQ);
        addOption(titles, R.string.settings_title_feedback, EXTRA_SETTINGS_FEEDBACK);
        addOption(titles, R.string.settings_title_about, EXTRA_SETTINGS_ABOUT);
        addOption(titles, R.string.settings_title_account, EXTRA_SETTINGS_ACCOUNT);
        // Row positions shift with the Facebook flag: with it off, username is row 3 instead of
        // row 4, and mPages keeps each row tied to the right code either way.
        addOption(titles, R.string.settings_title_logout, OPTION_LOGOUT);

        // The item layout is inflated for each row and each title is written into its tvOption
        // view.
        lvSettingsOptions.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_settings_option,
                R.id.tvOption, titles));
        lvSettingsOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored once the fragment is detached (no activity to open pages from)
                // and when they come too fast, so one tap cannot open a page twice.
                if (mActivity == null || ViewUtils.isFastClick()) {
                    return;
                }
                openOption(mPages.get(position));
            }
        });
    }

    /**
     * Adds a title and its code together, the only way the two lists stay aligned.
     */
    private void addOption(List<String> titles, int titleId, int page) {
        titles.add(getString(titleId));
        mPages.add(page);
    }

    private void openOption(int page) {
        if (page == OPTION_LOGOUT) {
            Utils.logout(mActivity);
        } else if (page == EXTRA_SETTINGS_USERNAME && (App.getUser_2() == null || !App.getUser_2().isGolden())) {
            AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_CHANGE_USERNAME");
            openPage("Upgrade");
        } else {
            // EXTRA_SETTINGS_OPTIONS is passed as the page being left, so the host knows the move
            // started from this list.
            mListener.onPageChange(EXTRA_SETTINGS_OPTIONS, page);
        }
    }
}
