/*
 * Decodes HTML character entities in one regex pass over the text: each match is a decimal or hex
 * code point, or a name looked up in a fixed table, and anything that cannot be decoded is copied
 * back unchanged.
 */
package com.norrovel.dating.lib.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the HTML character entities of message text ("&amp;", "&#39;", "&#x2764;") back into
 * the characters they stand for. Unknown entities are left as they are.
 */
public class HtmlEncode {

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");
    private static final Map<String, String> NAMED = new HashMap<>();

    static {
        NAMED.put("amp", "&");
        NAMED.put("lt", "<");
        NAMED.put("gt", ">");
        NAMED.put("quot", "\"");
        NAMED.put("apos", "'");
        NAMED.put("nbsp", "\u00a0");
    }

    public static String EncodeCesToChars(String text) {
        // Text without '&' cannot hold an entity, so the same instance is returned without
        // matching.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String replacement = null;
            if (entity.charAt(0) == '#') {
                try {
                    // "#x2764" parses "2764" as hex, giving 0x2764; "#39" parses "39" as decimal,
                    // giving an apostrophe.
                    int code = entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')
                            ? Integer.parseInt(entity.substring(2), 16)
                            : Integer.parseInt(entity.substring(1));
                    // Numbers past 0x10FFFF are not code points and leave the entity unchanged.
                    if (Character.isValidCodePoint(code)) {
                        replacement = new String(Character.toChars(code));
                    }
                } catch (NumberFormatException ignored) {
                    // too long to be a code point: left as it is
                }
            } else {
                // The lookup is case-sensitive: "&AMP;" finds no entry and stays as it is.
                replacement = NAMED.get(entity);
            }
            // quoteReplacement is needed because a decoded "\" or "$" would otherwise be read as
            // an escape or group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement != null ? replacement : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
