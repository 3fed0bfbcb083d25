/*
 * Turns Smack connection callbacks into an IM login state. Each close, error or reconnect outcome
 * writes a state string (FAIL, CONNECTION or SUCCESS) into CacheUtils and then posts the same
 * string as an IMLoginStateEvent on the EventBus. A close on error whose message mentions
 * "conflict" is handled apart from the rest: on the App handler the connection is closed, the
 * activities are removed, the user is flagged and saved, and the "Splash" page is started. A SASL
 * failure while reconnecting turns off auto-reconnect and starts a new login through RestClient.
 */
package com.norrovel.dating.message.xmpp;

import android.content.Intent;
import android.util.Log;

import com.am.utility.utils.Loger;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.message.im.IMManager;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.sasl.SASLErrorException;

public class XMPPReconnectionListener implements ConnectionListener {

    protected static final String TAG = "XMPPReconnectionListener";
    /**
     * One shared instance is created when the class loads; getConnectionListener returns whatever
     * setConnectionListener last stored.
     */
    private static XMPPReconnectionListener connectionListener = new XMPPReconnectionListener();
    /**
     * Set to false on a normal close and back to true after a successful reconnect.
     */
    private Boolean isConnected = true;

    public static XMPPReconnectionListener getConnectionListener() {
        return connectionListener;
    }

    public static void setConnectionListener(XMPPReconnectionListener connectionListener) {
        XMPPReconnectionListener.connectionListener = connectionListener;
    }

    @Override
    public void connected(XMPPConnection xmppConnection) {
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean b) {
    }

    /**
     * A normal close is reported as FAIL, the same as an error that is not a conflict.
     */
    @Override
    public void connectionClosed() {
        isConnected = false;
        IMManager.getInstance().closeConnection(true);
        Loger.i("XMPPReconnectionListener connectionClosed");
        // The cache is written before the event is posted, so a subscriber that reads CacheUtils
        // while handling the event finds the new state.
        CacheUtils.getInstance().setIMLoginState(IMType.IMLOGINTYPE.FAIL.toString());
        EventBus.getDefault().post(new IMLoginStateEvent(IMType.IMLOGINTYPE.FAIL.toString()));
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i(TAG, "connectionClosedOnError:" + e.toString());
        // getMessage() is checked for null before contains is called; any message that contains
        // "conflict" takes the second branch.
        boolean isConflict = e.getMessage() != null && e.getMessage().contains("conflict");
        if (!isConflict) {
            IMManager.getInstance().closeConnection(true);
            CacheUtils.getInstance().setIMLoginState(IMType.IMLOGINTYPE.FAIL.toString());
            EventBus.getDefault().post(new IMLoginStateEvent(IMType.IMLOGINTYPE.FAIL.toString()));
        } else {
            // The conflict handling runs later on App.getHandler()'s thread, not on the thread
            // that delivered this callback.
            App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("it is me  connectionClosedOnError!");
                    IMManager.getInstance().closeConnection(true);
                    Class<?> activity = CorePageManager.getInstance().getPageByName("Splash");

                    // If there is no App instance, nothing is done after the connection is closed.
                    if (App.getInstance() != null) {
                        App.getInstance().removeActivitys();
                        // The conflict flag is saved with the user before the Splash page is
                        // started.
                        App.getUser_2().setConflict(true);
                        App.saveUser();
                        Intent intent = new Intent(App.getInstance(), activity);
                        // NEW_TASK is needed because the Activity is started from the application
                        // context rather than from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        App.getInstance().startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void reconnectingIn(int i) {
        Log.i(TAG, "reconnectingIn:" + i);
        String mIMLoginState = CacheUtils.getInstance().isIMLoginState();
        // Countdowns of 5, 4, 3, 2, 1, 0 seconds post only one event, at 1; at 0 the cached state
        // is already CONNECTION.
        if (i < 2 && !IMType.IMLOGINTYPE.CONNECTION.toString().equals(mIMLoginState)) {
            CacheUtils.getInstance().setIMLoginState(IMType.IMLOGINTYPE.CONNECTION.toString());
            EventBus.getDefault().post(new IMLoginStateEvent(IMType.IMLOGINTYPE.CONNECTION.toString()));
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.i(TAG, "reconnectingException:" + e.toString());
        CacheUtils.getInstance().setIMLoginState(IMType.IMLOGINTYPE.FAIL.toString());
        EventBus.getDefault().post(new IMLoginStateEvent(IMType.IMLOGINTYPE.FAIL.toString()));
        // After a SASL failure, auto-reconnect is turned off so Smack stops retrying, and a
        // RESTART login is run through RestClient.
        if (e instanceof SASLErrorException) {
            IMManager.enableAutoReconnect(false);
            RestClient.login(StartServiceType.TYPE.RESTART.toString());
        }
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i(TAG, "reconnectionSuccessful");
        // If presence cannot be sent, the exception is only printed, and the state is still set to
        // SUCCESS.
        try {
            IMManager.sendPresense();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        isConnected = true;
        CacheUtils.getInstance().setIMLoginState(IMType.IMLOGINTYPE.SUCCESS.toString());
        EventBus.getDefault().post(new IMLoginStateEvent(IMType.IMLOGINTYPE.SUCCESS.toString()));
    }
}
