package com.norrovel.dating.lib.bean;

/**
 * Answer to the check of the service agreement and privacy policy.
 */
public class PpSaBean extends BaseBean {
}
