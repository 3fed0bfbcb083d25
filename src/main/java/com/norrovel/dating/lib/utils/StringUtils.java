package com.norrovel.dating.lib.utils;

import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text checks and the small text formats shared by the screens.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * The + rejects the empty string.
     */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_]+$");

    public static boolean isEmpty(String str) {
        // Blank-only text counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * The whole number in value (a number or its text), or 0 when it is null, empty or not a
     * whole number.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            // Fractions are cut off, 3.9 gives 3; a long outside int range wraps.
            return ((Number) value).intValue();
        }
        if (value == null || TextUtils.isEmpty(value.toString().trim())) {
            return 0;
        }
        try {
            // " 42 " gives 42; "4.2" and values beyond int range give 0.
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean emailFormat(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Letters, digits and underscores only.
     */
    public static boolean usernameFormat(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }

    /**
     * 6 to 30 characters without any blank.
     */
    public static boolean passwordFormat(String password) {
        // Length counts UTF-16 units, so a character outside the basic plane counts as two.
        if (password == null || password.length() < 6 || password.length() > 30) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text without any blank.
     */
    public static String StringFilterNameSpace(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    /**
     * The text with only its letters and digits.
     */
    public static String StringFilterNumAndChar(String str) {
        return str == null ? "" : str.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Runs of line breaks (with the blanks between them) become one line break.
     */
    public static String deleteUselessEnter(String str) {
        if (str == null) {
            return "";
        }
        // "a\n\n  \nb" becomes "a\nb"; a single break stays, and "\r\n\r\n" becomes "\n".
        return str.replaceAll("(\\r?\\n[ \\t]*){2,}", "\n");
    }

    public static String firstLowcase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Locale.ENGLISH avoids language-specific case rules, such as the Turkish dotted I.
        return str.substring(0, 1).toLowerCase(Locale.ENGLISH) + str.substring(1);
    }

    public static String firstUpperCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.substring(0, 1).toUpperCase(Locale.ENGLISH) + str.substring(1);
    }

    /**
     * The living-with text without its parenthesised notes, e.g. "Children (part time)" becomes
     * "Children".
     */
    public static String liveWithNoParenthese(String str) {
        if (str == null) {
            return "";
        }
        // Both ASCII and full-width parentheses are removed, with the blanks before them.
        return str.replaceAll("\\s*[(（][^)）]*[)）]", "").trim();
    }

    /**
     * A default (placeholder) avatar URL becomes empty, so the gender placeholder is shown.
     */
    public static String filterDefaultAvatarOfUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only the last path segment is checked; a URL without '/' is checked whole.
        String name = url.substring(url.lastIndexOf('/') + 1).toLowerCase(Locale.ENGLISH);
        return name.contains("default") ? "" : url;
    }

    /**
     * "country, state, city", leaving out the empty parts.
     */
    public static String getAddressString(String country, String state, String city) {
        return join(country, state, city);
    }

    /**
     * "country, state, city" for a chosen location, leaving out the empty parts.
     */
    public static String getFullAddressString(String country, String state, String city) {
        return join(country, state, city);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Blank-only parts are skipped and kept parts are trimmed, so no ", ," appears.
            if (!TextUtils.isEmpty(part) && part.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    /**
     * A birthday as "MM/dd/yyyy"; separator replaces "/" when given.
     */
    public static String catBirthdayText(int year, int month, int day, String separator) {
        String sep = separator == null ? "/" : separator;
        // Month 5, day 2 gives "05/02/" followed by the year padded to four digits.
        return String.format(Locale.ENGLISH, "%02d%s%02d%s%04d", month, sep, day, sep, year);
    }

    /**
     * The signed-in user's line "28, Female, Single · country, state, city". The relationship
     * status is left out when it is empty or "-", and comes only after a gender.
     */
    public static String getMyBaseInfoString() {
        // A signed-in user must exist; its absence is not handled here.
        UserBean user = App.getUser_2();
        MustacheManager mustache = MustacheManager.getInstance();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(user.getAge())) {
            sb.append(user.getAge()).append(", ");
        }
        String gender = TextUtils.isEmpty(user.getGender()) ? "" : mustache.getGender().getSourceData(user.getGender(), "");
        sb.append(gender);
        UserProfileBean profile = user.getComplete_profile_info();
        // The status only follows a gender, so the line never begins with ", ".
        if (profile != null && profile.getAbout() != null && !TextUtils.isEmpty(gender)) {
            String status = mustache.getRelationshipStatus().getData(profile.getAbout().getRelationship_status(), "");
            if (!TextUtils.isEmpty(status) && !"-".equals(status)) {
                sb.append(", ").append(status);
            }
        }
        // The dot is added even when the address turns out empty.
        sb.append(" \u00b7 ");
        // The short state name is preferred when there is one.
        String state = TextUtils.isEmpty(user.getState_short_name()) ? user.getState_name() : user.getState_short_name();
        sb.append(getAddressString(user.getCountry_name(), state, user.getCity_name()));
        return sb.toString();
    }
}
