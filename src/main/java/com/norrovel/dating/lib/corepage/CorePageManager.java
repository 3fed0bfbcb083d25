package com.norrovel.dating.lib.corepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens pages by name. The names and the classes behind them (activities, fragments and a few
 * swappable implementation classes) come from a JSON object in the assets, e.g.
 * {"Main": "com.norrovel.dating.basic.main.activity.aries.MainActivityAries"}.
 */
public class CorePageManager {

    private static final String TAG = "CorePageManager";

    private static CorePageManager sInstance;

    // page name -> class name
    private final Map<String, String> mPages = new HashMap<>();
    // pages kept for reuse by getPage(name, bundle, true)
    private final Map<String, Fragment> mFragmentCache = new HashMap<>();

    /**
     * Synchronized so that two threads can't each create an instance.
     */
    public static synchronized CorePageManager getInstance() {
        if (sInstance == null) {
            sInstance = new CorePageManager();
        }
        return sInstance;
    }

    /**
     * Loads the page table from the asset file; a missing or broken file leaves it empty.
     */
    public void init(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int count;
            // read returns -1 at the end. Only count bytes of each read are written.
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            // A parse error throws before the table is cleared, so the previous entries stay.
            JSONObject config = JSON.parseObject(out.toString("UTF-8"));
            // Lookups read the table under the same lock, so they never see it half reloaded.
            synchronized (mPages) {
                mPages.clear();
                for (Map.Entry<String, Object> entry : config.entrySet()) {
                    // Non-string values are kept in their string form; a JSON null becomes "null".
                    mPages.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "can not read page config " + assetName, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The class configured under name, null when the name is unknown or its class is missing.
     */
    public Class<?> getClazzByName(String name) {
        String className;
        synchronized (mPages) {
            // Only the lookup holds the lock; Class.forName runs outside it.
            className = mPages.get(name);
        }
        if (className == null) {
            Log.e(TAG, "no page named " + name);
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "page " + name + ": class not found " + className);
            return null;
        }
    }

    public Class<?> getPageByName(String name) {
        return getClazzByName(name);
    }

    public void openPage(Context context, String name, Bundle bundle) {
        openPage(context, name, bundle, 0);
    }

    public void openPage(Context context, String name, Bundle bundle, int flags) {
        Intent intent = buildIntent(context, name, bundle);
        if (intent == null) {
            return;
        }
        // 0 means no extra flags.
        if (flags != 0) {
            intent.addFlags(flags);
        }
        if (!(context instanceof Activity)) {
            // Outside an activity a new task is needed to start one
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openPageForResult(Activity activity, String name, Bundle bundle, int requestCode) {
        Intent intent = buildIntent(activity, name, bundle);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private Intent buildIntent(Context context, String name, Bundle bundle) {
        Class<?> clazz = getPageByName(name);
        // A name that maps to a fragment or any other non-activity class is refused here.
        if (context == null || clazz == null || !Activity.class.isAssignableFrom(clazz)) {
            Log.e(TAG, "can not open page " + name);
            return null;
        }
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * A new fragment of the named page with the bundle as its arguments; with reuse the instance
     * made by an earlier call is returned instead.
     */
    public Fragment getPage(String name, Bundle bundle, boolean reuse) {
        // The cache is keyed by name only. A cached instance keeps the arguments of its first call
        // and ignores this bundle.
        if (reuse) {
            Fragment cached = mFragmentCache.get(name);
            if (cached != null) {
                return cached;
            }
        }
        Fragment fragment = getPage(name, bundle);
        if (reuse && fragment != null) {
            mFragmentCache.put(name, fragment);
        }
        return fragment;
    }

    private Fragment getPage(String name, Bundle bundle) {
        Class<?> clazz = getPageByName(name);
        if (clazz == null || !Fragment.class.isAssignableFrom(clazz)) {
            Log.e(TAG, "page " + name + " is not a fragment");
            return null;
        }
        try {
            // Needs a public no-argument constructor. Without one this throws and null is
            // returned.
            Fragment fragment = (Fragment) clazz.newInstance();
            // Arguments are always set, so a page made here never has null arguments.
            fragment.setArguments(bundle != null ? bundle : new Bundle());
            return fragment;
        } catch (Exception e) {
            Log.e(TAG, "can not create page " + name, e);
            return null;
        }
    }

    /**
     * Replaces the container's content with a new fragment of the named page, tagged with its
     * name.
     */
    public Fragment openPage(int containerId, FragmentManager fragmentManager, String pageName, Bundle bundle,
                             int[] animations, boolean addToBackStack) {
        Fragment fragment = getPage(pageName, bundle);
        if (fragment == null) {
            return null;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction, animations);
        // Tagging with the page name lets gotoPage find this fragment again.
        transaction.replace(containerId, fragment, pageName);
        if (addToBackStack) {
            transaction.addToBackStack(pageName);
        }
        // The commit is allowed after the state was saved, but this change can be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Shows the named page in the container and hides the others there. The page's fragment is
     * made and added on the first visit and reused after that; a bundle given on a later visit is
     * merged into its arguments.
     */
    public Fragment gotoPage(int containerId, FragmentManager fragmentManager, String pageName, Bundle bundle,
                             int[] animations) {
        // A page is reused only if it was added under its name as the tag.
        Fragment target = fragmentManager.findFragmentByTag(pageName);
        boolean isNew = target == null;
        if (isNew) {
            target = getPage(pageName, bundle);
            if (target == null) {
                return null;
            }
        } else if (bundle != null && target.getArguments() != null) {
            target.getArguments().putAll(bundle);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setAnimations(transaction, animations);
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Only visible fragments in this container are hidden. Fragments in other
                // containers are left alone.
                if (fragment != null && fragment != target && fragment.getId() == containerId && !fragment.isHidden()) {
                    transaction.hide(fragment);
                }
            }
        }
        if (isNew) {
            transaction.add(containerId, target, pageName);
        } else {
            transaction.show(target);
        }
        transaction.commitAllowingStateLoss();
        return target;
    }

    // animations: enter, exit[, popEnter, popExit]
    private static void setAnimations(FragmentTransaction transaction, int[] animations) {
        if (animations == null) {
            return;
        }
        if (animations.length >= 4) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        } else if (animations.length >= 2) {
            transaction.setCustomAnimations(animations[0], animations[1]);
        }
    }
}
