// Stand-in for Google's GCM client library, com.google.android.gcm.GCMBaseIntentService (push is
// not rebuilt): an IntentService that hands the C2DM intents it is given to the subclass -
// REGISTRATION to onRegistered / onUnregistered / onError (storing the id in GCMRegistrar), and
// RECEIVE to onMessage or onDeletedMessages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Each intent is dispatched by action on the service's worker thread. Unlike the library, no wake
 * lock is held or released here, and a failed registration is never retried.
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
    public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    public static final String EXTRA_TOTAL_DELETED = "total_deleted";

    /**
     * The sender ids are ignored here. The library keeps them so it can register and retry.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            handleRegistration(context, intent);
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            String messageType = intent.getStringExtra(EXTRA_SPECIAL_MESSAGE);
            if (VALUE_DELETED_MESSAGES.equals(messageType)) {
                String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
                int count = 0;
                if (total != null) {
                    try {
                        count = Integer.parseInt(total);
                    } catch (NumberFormatException e) {
                        count = 0;
                    }
                }
                onDeletedMessages(context, count);
            } else {
                onMessage(context, intent);
            }
        } else {
            // Push intents forwarded by the app's receiver keep their own action; anything that
            // is not a registration callback carries a message.
            onMessage(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        if (unregistered != null) {
            String oldRegistrationId = GCMRegistrar.clearRegistrationId(context);
            onUnregistered(context, oldRegistrationId);
        } else if (error != null) {
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // The library retries the registration with backoff when onRecoverableError
                // returns true. Here the return value is dropped and nothing is retried.
                onRecoverableError(context, error);
            } else {
                onError(context, error);
            }
        } else if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        }
    }
}
