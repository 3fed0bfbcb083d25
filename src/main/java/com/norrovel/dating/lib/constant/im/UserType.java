package com.norrovel.dating.lib.constant.im;

/**
 * Kind of a chat partner: a normal member or one of the service accounts.
 */
public enum UserType {
    NORMAL,
    SUPPORT,
    LIVESUPPORT,
    MMCOUNSELOR
}
