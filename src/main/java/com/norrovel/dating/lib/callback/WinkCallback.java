package com.norrovel.dating.lib.callback;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Result of sending a wink.
 */
public interface WinkCallback {

    /**
     * All three methods must be implemented; none of them has a default.
     */
    public void onSuccess();

    public void onError(BaseBean error);

    public void onNetworkError();
}
