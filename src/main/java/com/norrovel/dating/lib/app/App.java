/*
 * Application entry point that sets up the app's libraries, shared state and activity tracking
 * once per process. onCreate initialises image loading, optional Facebook login, analytics, caches
 * and filter settings, and publishes the instance through getInstance. It also starts a background
 * copy of a bundled database, whose DbUtils handle appears in countryDbUtils only after the copy
 * succeeds. Static members hold the current user, loaded lazily through UniversalDao, and a stack
 * of live activities. A shared main-thread Handler broadcasts messages to those activities, and
 * appExit finishes them. getResources is overridden so every lookup uses a default configuration.
 */
package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.am.utility.cache.ACache;
import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.HttpWinkResBean;
import com.norrovel.dating.lib.bean.profile.NoticeBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.constant.Constants;
import com.norrovel.dating.lib.constant.HttpConstant;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.db.UniversalDao;
import com.norrovel.dating.lib.manager.MessageManager;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.PackageUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.flurry.android.FlurryAgent;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class App extends MultiDexApplication {

    /**
     * File name of the copy that DataBaseSyncTask writes into the directory returned by
     * getDefaultDBInstallDir.
     */
    public static final String DB_NAME = "msgeonames.db";
    /**
     * ACache flag set to "true" after a successful copy. Together with the file's existence, it
     * lets later launches skip the copy.
     */
    public static final String ACACHE_KEY_DB_INSTALLED = "db_installed";
    private static String TAG = App.class.getSimpleName();

    private static App sInstance;

    public static boolean IS_DEBUG = false;

    public static boolean IS_SUPPORT_CHANGE_ENV = false;

    public static Boolean isApplicationToBackground = true;

    public static ArrayList myNoticationList = new ArrayList<>();

    /**
     * Stays null until DataBaseSyncTask finishes with "ok", so readers must handle null early in
     * startup or after a failed copy.
     */
    public DbUtils countryDbUtils;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs flushDbToSDCard off the main thread, then opens the database with DbUtils on the main
     * thread in onPostExecute.
     */
    public class DataBaseSyncTask extends AsyncTask<Integer,Integer,String>{
        private String dbDir;
        private String dbName;
        public DataBaseSyncTask(String dbDir,String dbName){
            this.dbDir = dbDir;
            this.dbName = dbName;
        }
        @Override
        protected String doInBackground(Integer... integers) {
            // Stays "-1" only if flushDbToSDCard throws something other than the IOException it
            // handles itself. Otherwise the result is "ok" or "failed".
            String result = "-1";
            try {
                result = flushDbToSDCard(dbDir,dbName);
            }catch (Exception e){
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String s) {
            // Only "ok" opens the database. "failed", "-1" and null all leave countryDbUtils null.
            if (!"-1".equals(s) && !TextUtils.isEmpty(s) && s.equals("ok")) {
                countryDbUtils = DbUtils.create(getBaseContext(),dbDir,dbName);
            }
        }

        // Copies the bundled database from raw resources once and marks it as installed
        private synchronized String flushDbToSDCard(String dbDir, String dbName) {
            InputStream ins = null;
            FileOutputStream fos = null;
            // Starts as "failed" and becomes "ok" only after a full copy or when an earlier
            // install is confirmed.
            String result = "failed";
            try {
                File dbFile = new File(dbDir, dbName);
                // Creates the target directory so that FileOutputStream can create the file inside
                // it.
                dbFile.getParentFile().mkdirs();
                ACache mCache = ACache.get(getApplicationContext());
                String cache = mCache.getAsString(ACACHE_KEY_DB_INSTALLED);
                // Both the cache flag and the file are required. If the file was deleted while the
                // flag remains, the database is copied again.
                if (cache != null && cache.equals("true") && dbFile.exists()) {
                    result = "ok";
                    return result;
                }
                ins = getResources().openRawResource(R.raw.msgeonames);
                fos = new FileOutputStream(dbFile);

                byte[] buf = new byte[512];
                int count;
                // Copies 512 bytes at a time until read returns -1 at the end of the stream.
                while ((count = ins.read(buf)) > 0) {
                    fos.write(buf, 0, count);
                }
                fos.flush();
                fos.close();
                ins.close();
                // The flag is written only after the file is fully written and closed, so an
                // interrupted copy is retried on the next launch.
                mCache.put(ACACHE_KEY_DB_INSTALLED, "true");
                result = "ok";
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            return result;
        }
    }

    private String getDefaultDBInstallDir(){
        String defaultDBInstallDir = "";
        try {
            String basePath = Environment.getDataDirectory().getAbsolutePath();
            // Example: with data directory "/data" and package "a.b", the result is
            // "/data/data/a.b". On NameNotFoundException the method returns the empty string.
            defaultDBInstallDir = "/data" + basePath + "/" + getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultDBInstallDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Looks up a platform class present only on some devices and calls its static
            // getInstance(Context) with this application. Any failure, including a missing class,
            // is ignored.
            Class<?> cls = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method m = cls.getDeclaredMethod("getInstance", Context.class);
            m.invoke(null, this);
        } catch (Exception e) {
            // class only exists on some devices
        }

        HttpConstant.RELEASE_VERSION = "33";
        // Downsampling and the two-byte ARGB_4444 format reduce decoded bitmap memory. This config
        // must be built before Fresco.initialize below.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig
                .newBuilder(this)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.ARGB_4444)
                .build();
        // Initialize FaceBook Config
        if (getResources().getBoolean(R.bool.splash_has_face_book_button)) {
            // The Facebook SDK is initialised only when the resources enable the splash Facebook
            // button.
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        Fresco.initialize(this, imagePipelineConfig);

        // Turns off persistent connections for HttpURLConnection across the whole process.
        System.setProperty("http.keepAlive", "false");
        // Log the memory limits available to the application
        Runtime rt = java.lang.Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memClass = aManager.getMemoryClass();
        // maxMemory is in bytes, so dividing by 1024*1024 logs megabytes; for example, 268435456
        // becomes 256.
        Log.d(TAG, "Max memory: " + Long.toString(maxMemory / (1024 * 1024L)));
        Log.d(TAG, "Memory class " + memClass);

        // Set before init and the rest of setup so that code reaching App.getInstance from there
        // gets a non-null instance.
        sInstance = this;

        init();
        //缓存初始化
        CacheUtils.getInstance().init(this);
        AppsFlyerLib.getInstance().startTracking(this, getString(R.string.appsFlyer_dev_key));
        registerActivityLifecycleCallbacks(new LifeCycleHander());
        MustacheManager.getInstance().init(getApplicationContext());
        //init mutex
        //body_type
        Map<String, String> mutexKeysMap1 = new HashMap<>();
        // Each filter below is given a map that marks a single option key with "one_to_all".
        mutexKeysMap1.put("5967", "one_to_all");
        MustacheManager.getInstance().getFilterBodyType().mutexKeysMap = mutexKeysMap1;
        //smoking
        Map<String, String> mutexKeysMap2 = new HashMap<>();
        mutexKeysMap2.put("23", "one_to_all");
        MustacheManager.getInstance().getFilterSmoking().mutexKeysMap = mutexKeysMap2;
        //ethnicity
        Map<String, String> mutexKeysMap3 = new HashMap<>();
        mutexKeysMap3.put("8127", "one_to_all");
        MustacheManager.getInstance().getFilterEthnicity().mutexKeysMap = mutexKeysMap3;
        //disability
        Map<String, String> mutexKeysMap4 = new HashMap<>();
        mutexKeysMap4.put("0", "one_to_all");
        MustacheManager.getInstance().getFilterDisability().mutexKeysMap = mutexKeysMap4;
        //bike_type
        Map<String, String> mutexKeysMap5 = new HashMap<>();
        mutexKeysMap5.put("0", "one_to_all");
        MustacheManager.getInstance().getFilterBikeType().mutexKeysMap = mutexKeysMap5;
        //personality
        mutexKeysMap5.put("0", "one_to_all");
        MustacheManager.getInstance().getFilterPersonality().mutexKeysMap = mutexKeysMap5;
        //db sync
        DataBaseSyncTask dbSyncTask = new DataBaseSyncTask(getDefaultDBInstallDir(), DB_NAME);
        // execute returns immediately, so the database is not ready yet when onCreate finishes.
        dbSyncTask.execute(0);
        //判断最底部是否被遮住
        Constants.hasBottomStatus = ScreenUtils.aspectRatioSmallerThan1_7(this);
    }

    /**
     * Called from onCreate after sInstance is set. Flurry is configured and started only outside
     * debug, matching the checks in AnalyticsHelper, and its settings are applied before
     * FlurryAgent.init.
     */
    protected void init() {
        CorePageManager.getInstance().init(getBaseContext(), "app_page_config.json");
        initHandler();
        if (!IS_DEBUG) {
            FlurryAgent.setVersionName(PackageUtils.getVersionName(getApplicationContext()));
            FlurryAgent.setCaptureUncaughtExceptions(true);
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setReportLocation(true);
            FlurryAgent.init(this, getResources().getString(R.string.flurry_key));
        }
    }

    private static Handler mHandler;

    private void initHandler() {
        // Created on the main thread in onCreate, so this no-argument Handler binds to the main
        // looper and handleMessage runs there. Each message is passed to every BaseActivity in
        // activityStack, oldest first.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                for (int i = 0; i < activityStack.size(); i++) {
                    Activity activity = activityStack.get(i);
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).dispatcherMessage(msg);
                    }
                }
            }
        };
    }

    public static App getInstance() {
        return sInstance;
    }

    /**
     * Returns null until onCreate has run init.
     */
    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * Shared by the Handler, currentActivity and removeActivitys. The last added activity is
     * treated as the current one.
     */
    public static Stack<Activity> activityStack = new Stack<Activity>();

    public void addActivity(Activity atv) {
        activityStack.add(atv);
    }

    public static void appExit() {
        removeActivitys();
        // Finishes every tracked activity first, then ends the process.
        System.exit(0);
    }

    public static void removeActivitys() {
        // An exception during the loop is ignored and skips clear, leaving the stack as it was.
        try {
            Iterator<Activity> iterator = activityStack.iterator();

            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                activity.finish();
            }
            activityStack.clear();
        } catch (Exception e) {
        }
    }

    public static boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) App.getInstance().getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Checks only the top task. The app counts as in the background when that task's top
        // activity belongs to another package, and an empty task list yields false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(App.getInstance().getApplicationContext().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "Low memory!");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.w(TAG, "Low memory! " + level);
    }

    public static UserBean user;
    public volatile NoticeBean cache_noticeBean = new NoticeBean();
    public List<HttpWinkResBean.WinkResBean> winkMessageList = new ArrayList<>();
    public List<HttpWinkResBean.WinkResBean> specialWinkMessageList = new ArrayList<>();
    public static boolean needShowMessageNotification = true;

    /**
     * Loads lazily: the first call reads the stored user, falls back to an empty UserBean, and
     * initialises the message database. Later calls return the cached object until clearUser sets
     * it to null.
     */
    public static UserBean getUser_2() {
        if (user == null) {
            UniversalDao db = new UniversalDao(App.getInstance());
            user = db.queryUser();
            if (user == null) {
                user = new UserBean();
            }
            initMessageDb();
        }
        return user;
    }

    /**
     * Replaces the in-memory user, persists it and reinitialises the message database for it.
     */
    public static void saveUser(UserBean self) {
        App.user = self;
        saveUser();
        initMessageDb();
    }

    public static void initMessageDb() {
        MessageManager manager = Utils.getMessageManager();
        // The message database set-up is skipped when no MessageManager is available.
        if (manager != null) {
            manager.initDB();
        }
    }

    public static void saveUser() {
        UniversalDao db = new UniversalDao(App.getInstance());
        db.addUser(user);
    }

    public static void clearUser() {
        user = null;
    }

    public Activity currentActivity() {
        // Returns the most recently added activity, or null when none is tracked.
        if (activityStack.size() > 0) {
            return activityStack.lastElement();
        }
        return null;
    }

    public void setEnv(String env) {
    }

    @Override
    public Resources getResources() {
        // Every call resets the resources' configuration to Configuration defaults, so settings
        // such as the system font scale do not change the app's layout. This also applies to the
        // getResources calls made during onCreate.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
