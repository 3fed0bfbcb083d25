/*
 * Tests that the logged-in user persists through UniversalDao. A member is registered and logged
 * in over the API, then App.saveUser stores the user, and App.clearUser drops the in-memory copy.
 * The test reads the user back through App.getUser_2, saves it again to replace the stored row,
 * and after deleteAllUser expects nothing stored, an empty user, and no session path.
 */
package com.norrovel.dating.lib.db;

import android.text.TextUtils;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The signed-in user outlives the process in UniversalDao (App.saveUser / App.getUser_2), and
 * deleteAllUser forgets it.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalDaoTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void savedUserIsReadBackAfterRestartAndDeletedUserIsGone() throws Exception {
        // Only account fields are set on the shared RegisterBean; registration works without
        // country, state or city.
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername("carla66");
        register.setPassword("secret3");
        register.setEmail("carla66@example.com");
        register.setGender(2);
        register.setLookingfor(1);
        register.setMinage(25);
        register.setMaxage(40);
        register.setAge(29);
        HttpApiClient.register().execute();
        UserBean login = RestClient.login("carla66", "secret3", "", "").execute().body();
        login.setPassword("secret3");
        App.saveUser(login);

        // a new process starts with no user in memory
        App.clearUser();
        // With memory cleared, getUser_2 must rebuild the user from storage, including the
        // password set on the login bean.
        UserBean kept = App.getUser_2();
        assertEquals("carla66", kept.getUsername());
        assertEquals("secret3", kept.getPassword());
        assertEquals(login.getSession_id(), kept.getSession_id());
        assertEquals(login.getUsr_id(), kept.getUsr_id());
        assertFalse(TextUtils.isEmpty(kept.getSession_id()));
        // The nested complete-profile account must persist too, carrying the same usr_id.
        assertEquals(login.getUsr_id(), kept.getComplete_profile_info().getAccount().getUsr_id());

        // saving again replaces the one row
        kept.setUsername("carla67");
        // The no-argument saveUser writes the user that App holds, which is the kept object just
        // renamed.
        App.saveUser();
        // A fresh UniversalDao reads the renamed row, so the save replaced the stored user rather
        // than adding a second one.
        assertEquals("carla67", new UniversalDao(App.getInstance()).queryUser().getUsername());

        new UniversalDao(App.getInstance()).deleteAllUser();
        assertNull(new UniversalDao(App.getInstance()).queryUser());
        App.clearUser();
        // After both the table and memory are cleared, getUser_2 still returns a user object, but
        // with an empty username, and pathWithSession is empty.
        assertTrue(TextUtils.isEmpty(App.getUser_2().getUsername()));
        assertTrue(TextUtils.isEmpty(RestClient.pathWithSession()));
    }
}
