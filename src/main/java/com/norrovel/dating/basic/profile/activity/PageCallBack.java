package com.norrovel.dating.basic.profile.activity;

import android.text.TextUtils;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ToastUtils;

import retrofit2.Call;

/**
 * A request of a photo-access page: the server's error or a lost network shows as a toast while
 * the page is open.
 */
abstract class PageCallBack<T extends BaseBean> extends CustomCallBack<T> {

    /**
     * Kept only to check whether the page is finished before a toast is shown.
     */
    private final BaseActivity page;

    PageCallBack(BaseActivity page) {
        this.page = page;
    }

    @Override
    public void onError(BaseBean errorBean) {
        // No toast once the page is finished, nor for an error without a message.
        if (!page.isFinished() && !TextUtils.isEmpty(errorBean.getErrmsg())) {
            ToastUtils.textToast(errorBean.getErrmsg());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // super runs first, so the base failure handling still happens and the toast is only
        // added.
        super.onFailure(call, t);
        if (!page.isFinished()) {
            ToastUtils.textToast(R.string.network_offline);
        }
    }
}
