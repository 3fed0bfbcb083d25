package com.norrovel.dating.lib.bean;

/**
 * Answer to the list of photo requests.
 */
public class CommonArraylistBean extends BaseBean {
}
