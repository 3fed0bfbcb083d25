package com.norrovel.dating.basic.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ViewUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import retrofit2.Call;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts for the profile tests: registered over the API, logged in through RestClient and saved
 * the way LoginActivity's success does; and a wait that runs the main looper.
 */
class ProfileTestHelper {

    static UserBean register(String name, int gender) throws Exception {
        // Every field used here is set on each call, so none keeps a value from an earlier
        // sign-up.
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername(name);
        register.setPassword("secret1");
        register.setEmail(name + "@example.com");
        register.setGender(gender);
        // Looks for the other gender value: 1 gives 2, anything else gives 1.
        register.setLookingfor(gender == 1 ? 2 : 1);
        register.setMinage(25);
        register.setMaxage(50);
        register.setAge(33);
        // the birthday the sign-up's step two asks for: 1 January, 33 years ago
        register.setAge_year("" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 33));
        register.setAge_month("1");
        register.setAge_day("1");
        register.setCountry("0");
        register.setState("4");
        register.setCityName("Albany");
        UserBean user = HttpApiClient.register().execute().body();
        // A session id shows that the account was made.
        assertNotNull(user.getSession_id());
        return user;
    }

    /** Logs in as LoginActivity does and saves the user. */
    static UserBean logIn(String name) throws Exception {
        final AtomicReference<UserBean> result = new AtomicReference<>();
        // The call is queued and its reply is handled on the main looper, so waitFor has to run
        // the looper until the user is stored.
        RestClient.login(name, "secret1", "", "").enqueue(new CustomCallBack<UserBean>() {
            @Override
            public void onSuccess(Call<UserBean> call, UserBean userBean) {
                // The same two fields LoginActivity fills in before saving the user.
                userBean.setPassword("secret1");
                userBean.setCity_name(userBean.getCity());
                App.saveUser(userBean);
                result.set(userBean);
            }

            @Override
            public void onError(BaseBean bean) {
                throw new AssertionError(bean.getErrmsg());
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Gives the logged-in user a public photo, as an upload does. */
    static void uploadPhoto(int type) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A non-null picture shows that the server took the upload.
        assertNotNull(RestClient.uploadPhoto(type, "", bitmap, null).execute().body().getPicture());
    }

    /** Taps the item with this label in the action sheet on screen. */
    static void tapSheetItem(String label) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.lnlActionSheetItems);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            if (item.getText().toString().equals(label)) {
                tap(item);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /**
     * Taps "Choose from library" in the upload sheet on screen, opens the ImageSelectorActivity it
     * starts and answers its gallery pick with a width x height image.
     */
    static ImageSelectorActivity pickImage(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the library pick starts with no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tapSheetItem(app.getString(R.string.btn_pick_photo));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        // The selector asks for a gallery pick for a result. A PNG of the given size written to
        // the cache answers it.
        Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
        // nanoTime gives each picked file a new name.
        File file = new File(app.getCacheDir(), "picked" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return selector;
    }

    /** The fast-click guard keeps its time in a static; a new test starts a new clock. */
    static void forgetLastClick() throws Exception {
        Field last = ViewUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        // The field is static, so setLong takes null for the instance.
        last.setLong(null, -1);
    }

    /** Taps a view as a user would: some time after the last tap. */
    static void tap(View view) throws Exception {
        // Moves the main looper's clock 2 s first, so the fast-click guard sees a gap.
        // performClick returns false when the view has no listener, which fails the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.performClick());
        idle();
    }

    /** Opens the member's profile by its page name, as a browse card does, once his name shows. */
    static UserProfileActivity openProfile(UserBean user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntentUtils.toUserProfile(app, item(user));
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tvUserName);
        waitFor(() -> user.getUsername().equals(name.getText().toString()));
        return activity;
    }

    static UserProfileItemBean item(UserBean user) {
        // Only id, name and gender are set. That is all a browse card passes here.
        UserProfileItemBean bean = new UserProfileItemBean();
        bean.setUsr_id(user.getUsr_id());
        bean.setUsername(user.getUsername());
        bean.setGender(user.getGender());
        return bean;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // up to 30 s of wall time: work on other threads (compression, the stand-in) runs meanwhile
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !condition.call(); ) {
            Thread.sleep(20);
            // Each round moves the looper's clock by 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    static void idle() throws Exception {
        // A fixed 10 rounds, about 200 ms of wall and looper time, for work whose end the caller
        // cannot test.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
