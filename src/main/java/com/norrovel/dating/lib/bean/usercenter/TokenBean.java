package com.norrovel.dating.lib.bean.usercenter;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Answer to the signature request.
 */
public class TokenBean extends BaseBean {
}
