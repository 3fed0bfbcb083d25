package com.norrovel.dating.lib.bean;

/**
 * Answer to the app version check.
 */
public class VersionListBean extends BaseBean {
}
