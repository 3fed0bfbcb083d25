package com.norrovel.dating.lib.mustache;

import android.content.Context;
import android.text.TextUtils;

import com.norrovel.dating.lib.R;

/**
 * Lookups on the country database by name and key, for the location pickers and labels.
 */
public class MustacheData {

    /** Data type of the country list. */
    public static final int TYPE_COUNTRY = 1001;

    /**
     * Label of a key in the list of the given type; "" when unknown.
     */
    public static String getDataItem(Context context, int type, String key) {
        if (type != TYPE_COUNTRY || TextUtils.isEmpty(key)) {
            return "";
        }
        // queryCountryByID never returns null, so an unknown key gives "".
        return new LocationDao(context).queryCountryByID(key).getValue();
    }

    public static MustacheBean[] getState(String countryId, Context context) {
        // Only first-level divisions; an empty array when the country has none or the database is
        // not open.
        return new LocationDao(context).queryStatesByCountryID(countryId, 1);
    }

    /**
     * Label of the state with the given key in the list; "" when not in it.
     */
    public static String getStateItem(MustacheBean[] states, String stateId) {
        if (states != null && !TextUtils.isEmpty(stateId)) {
            for (MustacheBean state : states) {
                if (stateId.equals(state.getKey())) {
                    return state.getValue();
                }
            }
        }
        return "";
    }

    /**
     * The states of a country behind an "All states" item with an empty key.
     */
    public static MustacheBean[] getStateWithAllStatesItem(String countryId, Context context) {
        MustacheBean[] states = getState(countryId, context);
        // One slot more for "All states", so the list always holds at least that item.
        MustacheBean[] list = new MustacheBean[states.length + 1];
        MustacheBean all = new MustacheBean();
        // getStateItem skips empty ids, so it never returns this label.
        all.setKey("");
        all.setValue(context.getString(R.string.All_states));
        list[0] = all;
        System.arraycopy(states, 0, list, 1, states.length);
        return list;
    }

    /**
     * Key of the country with this name or short name; "" when unknown.
     */
    public static String getCountryIDByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        MustacheBean[] found = new LocationDao(context).query(
                "SELECT id, name FROM country WHERE name = ? COLLATE NOCASE OR short_name = ? COLLATE NOCASE", name, name);
        return found.length > 0 ? found[0].getKey() : "";
    }

    /**
     * Key of the state of a country with this name or short name; "" when unknown.
     */
    public static String getStateID(Context context, String countryId, String stateName) {
        if (TextUtils.isEmpty(countryId) || TextUtils.isEmpty(stateName)) {
            return "";
        }
        MustacheBean[] found = new LocationDao(context).query(
                "SELECT id, name FROM state WHERE country_id = ? AND (name = ? COLLATE NOCASE OR short_name = ? COLLATE NOCASE)",
                countryId, stateName, stateName);
        return found.length > 0 ? found[0].getKey() : "";
    }
}
