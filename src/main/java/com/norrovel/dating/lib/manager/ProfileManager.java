package com.norrovel.dating.lib.manager;

import android.content.Context;
import android.view.View;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.callback.UnBlockCallBack;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Profile actions shared by screens that only know a user id, such as unblocking from a moment.
 */
public class ProfileManager {

    /**
     * One instance for the whole app; only its context changes between callers.
     */
    private static ProfileManager instance;
    private Context mContext;

    private ProfileManager() {
    }

    /**
     * The context is the screen the next dialog is shown on.
     */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        // Replaced on every call, so the next dialog opens on whichever screen called last.
        instance.mContext = context;
        return instance;
    }

    /**
     * Asks whether to unblock the user and, when confirmed, unblocks him on the server. On success
     * the stored chat block state is cleared and a UserBlockEvent "0" is posted before the callback.
     */
    public void showUnblockDialog(final String userId, final UnBlockCallBack callBack) {
        CustomAlertDialogUtil.getUnblockedDialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBlock(userId, callBack);
            }
        }).show();
    }

    /**
     * Each server outcome reaches the callback at most once; a null callback is allowed and
     * skipped.
     */
    private void unBlock(final String userId, final UnBlockCallBack callBack) {
        RestClient.block("un_block", userId).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // The id must be an int in decimal text here, or the event and callback after it
                // are never reached.
                Utils.upBlockStatus(Integer.parseInt(userId), 0);
                EventBus.getDefault().post(new UserBlockEvent(userId, "0"));
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                // CustomCallBack's own failure handling runs before the callback hears of it.
                super.onFailure(call, t);
                if (callBack != null) {
                    callBack.onNetworkError();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // A server error answer; the callback gets no details of it.
                if (callBack != null) {
                    callBack.onError();
                }
            }
        });
    }
}
