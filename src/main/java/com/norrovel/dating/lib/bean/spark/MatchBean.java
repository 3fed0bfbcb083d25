package com.norrovel.dating.lib.bean.spark;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Answer to a like or pass in the spark game.
 */
public class MatchBean extends BaseBean {
}
