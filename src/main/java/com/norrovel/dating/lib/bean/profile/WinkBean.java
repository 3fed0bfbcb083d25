package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Answer to sending a wink.
 */
public class WinkBean extends BaseBean {
}
