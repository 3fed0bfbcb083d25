package com.norrovel.dating.lib.mustache.listener;

import java.util.Map;
import java.util.Set;

/**
 * Result of a mustache picker dialog.
 */
public interface OnMustacheDataPickedListener {

    /**
     * @param selectDataSet   the picked key/label entries, in list order
     * @param selectKeys      the picked keys joined with ","
     * @param selectValues    the picked labels joined with ", "
     * @param selectKeysTotal the sum of the picked keys (the key itself for a single pick)
     */
    void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys, String selectValues, int selectKeysTotal);

    /**
     * The "previous" button of a step-by-step picker was pressed.
     */
    void back();
}
