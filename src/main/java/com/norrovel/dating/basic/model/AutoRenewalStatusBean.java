/*
 * Carries one integer auto-renewal flag on a BaseBean, defaulting to 0.
 */
package com.norrovel.dating.basic.model;

import com.norrovel.dating.lib.bean.BaseBean;

public class AutoRenewalStatusBean extends BaseBean {
    public int autorenewing = 0;
}
