/*
 * Assigns int codes to settings pages, written in hex with the decimal value in trailing comments.
 * All seventeen values are distinct, so they can serve as switch labels.
 */
package com.norrovel.dating.lib.config;

public interface PageConfig {

    int EXTRA_SETTINGS_OPTIONS = 0x101;//257

    int EXTRA_SETTINGS_NOTIFICATION = 0x102;//258

    int EXTRA_SETTINGS_BLOCKED_MEMBER = 0x103;//259

    int EXTRA_SETTINGS_PRIVACY = 0x104;//260

    int EXTRA_SETTINGS_ABOUT = 0x105;//261

    int EXTRA_SETTINGS_PASSWORD = 0x106;//262

    int EXTRA_SETTINGS_EMAIL = 0x107;//263

    int EXTRA_SETTINGS_ACCOUNT = 0x108;//264

    int EXTRA_SETTINGS_CONNECTIONS = 0x109;//265

    /**
     * Declared out of order: 0x111 (273) comes before 0x110 (272). After 0x109 (265), the hex
     * values skip 0x10A to 0x10F.
     */
    int EXTRA_SETTINGS_PRIVACY_POLICY = 0x111;//273

    int EXTRA_SETTINGS_SERVICE_AGREEMENT = 0x110;//272

    int EXTRA_SETTINGS_WEB_VIEW = 0x112;//274

    int EXTRA_SETTINGS_USERNAME = 0x113;//275

    int EXTRA_SETTINGS_FEEDBACK = 0x114;//276

    int EXTRA_SETTINGS_FAQ = 0x115;//277

    int EXTRA_SETTINGS_CUSTOM_URL = 0x116;//278

    int EXTRA_SETTINGS_NONE = 0x213;//531
}
