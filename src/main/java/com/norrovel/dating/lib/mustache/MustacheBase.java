package com.norrovel.dating.lib.mustache;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One profile attribute: its keys with their English labels, the current picker selection and
 * the picker dialog. A stored value is either keys joined with "," or, for multi-pick
 * attributes, the sum of the picked keys (keys are powers of two there); both forms are read.
 */
public class MustacheBase {

    /** The value may be a key total, which is expanded into its keys. */
    public static final int TYPE_TOTAL = 1;
    /** The value is keys joined with ",". */
    public static final int TYPE_KEYS = 2;

    // A label ending in this marks a gold-only choice; the marker is not shown in the picker.
    private static final String GOLD_SUFFIX = "_GOLD";
    /**
     * The map value that makes a key exclusive: picking it clears every other key, and picking any
     * other key clears it.
     */
    private static final String MUTEX_ONE_TO_ALL = "one_to_all";

    /** Keys picked last, joined with "," (or a key total); preselected in the picker. */
    public String selected = "";
    /** Keys the user excluded, for attributes that have an excluded state. */
    public String excluded = "";
    /** Keys that cannot be picked together with others: key -> "one_to_all". */
    public Map<String, String> mutexKeysMap;

    /**
     * Insertion order is picker order. A repeated key keeps its first position and takes the later
     * label.
     */
    private final LinkedHashMap<String, String> data = new LinkedHashMap<>();
    private final Map<String, String> abbrs = new HashMap<>();
    private String otherKey;

    /**
     * @param rows {key, label} or {key, label, abbreviation}
     */
    public MustacheBase(String[][] rows) {
        for (String[] row : rows) {
            // Each row needs at least a key and a label.
            data.put(row[0], row[1]);
            if (row.length > 2) {
                abbrs.put(row[0], row[2]);
            }
        }
    }

    /**
     * Names the key of the "Other" choice of this list.
     */
    protected void setOtherKey(String otherKey) {
        this.otherKey = otherKey;
    }

    public MustacheBase setSelected(String selected) {
        this.selected = selected;
        return this;
    }

    public String getOtherKey() {
        return otherKey;
    }

    public boolean isOther(String key) {
        return otherKey != null && otherKey.equals(key);
    }

    /**
     * Whether the value holds the key, e.g. a gender key inside a picked key list.
     */
    protected boolean hasKey(String value, String key) {
        // Read as a total too: with keys 1, 2 and 4, hasKey("5", "4") is true.
        return keysOf(value, TYPE_TOTAL).contains(key);
    }

    /**
     * Labels of the selection, or the default text when nothing known is selected.
     */
    public String getData() {
        return getData(selected);
    }

    public String getData(String keys) {
        return getData(keys, TYPE_KEYS);
    }

    public String getData(int type) {
        return getData(selected, type);
    }

    /**
     * Labels of the keys in the value joined with ", ", or the default text.
     */
    public String getData(String value, int type) {
        // With keys 1, 2 and 4, TYPE_TOTAL reads "3" as the labels of 1 and 2; TYPE_KEYS gives the
        // default text for it.
        return join(keysOf(value, type), ", ", false, false, defaultValue());
    }

    /**
     * Labels of the keys joined with ", ", or def.
     */
    public String getData(String keys, String def) {
        return join(keysOf(keys, TYPE_KEYS), ", ", false, false, def);
    }

    /**
     * The label of exactly this key as listed, or def.
     */
    public String getSourceData(String key, String def) {
        // No splitting and no total expansion: "1,2" finds nothing unless it is itself a key.
        String label = key == null ? null : data.get(key);
        return label == null ? def : label;
    }

    /**
     * Expands a key total into its keys joined with ",".
     */
    public String getKeysByTotal(String total, int type) {
        // With keys 1, 2 and 4, "6" gives "2,4"; a value with no known key gives "".
        return TextUtils.join(",", keysOf(total, type));
    }

    /**
     * Sum of the keys in the value ("0" for none).
     */
    public String getKeySum(String keys) {
        // E.g. "1,4" gives "5"; keys that are not numbers add 0.
        return String.valueOf(sum(keysOf(keys, TYPE_TOTAL)));
    }

    public String getMustacheData(String keys, String separator, String def) {
        return join(keysOf(keys, TYPE_KEYS), separator, false, false, def);
    }

    public String getMustacheDataAll(int total, String separator, String def) {
        return join(keysOf(String.valueOf(total), TYPE_TOTAL), separator, false, false, def);
    }

    public String getMustacheDataStrAll(int total, String separator, String def) {
        return getMustacheDataAll(total, separator, def);
    }

    /**
     * Like getMustacheDataAll, with the line breaks inside labels turned into spaces.
     */
    public String getAllMustacheDataSingleLine(int total, String separator, String def) {
        return join(keysOf(String.valueOf(total), TYPE_TOTAL), separator, true, false, def);
    }

    /**
     * Short forms of the labels of a key total, e.g. "HIV, HPV".
     */
    public String getMustacheDataAllAbbr(String total, String separator, String def) {
        return join(keysOf(total, TYPE_TOTAL), separator, true, true, def);
    }

    /**
     * Labels of a key total without the given key, "" when nothing else is left.
     */
    public String getDataShowExcludeKey(String total, String excludeKey) {
        List<String> keys = keysOf(total, TYPE_TOTAL);
        // Removes the key if it is there; otherwise the list stays as it is.
        keys.remove(excludeKey);
        return join(keys, ", ", false, false, "");
    }

    /**
     * The whole list, in order.
     */
    public List<Map.Entry<String, String>> getCacheDataList() {
        // A new list, so reordering it leaves the attribute alone; the entries are still the map's
        // own.
        return new ArrayList<>(data.entrySet());
    }

    public void showDataPickDialog(FragmentManager fm, int title, boolean isMultiSelect, OnMustacheDataPickedListener listener) {
        show(fm, title, null, isMultiSelect, listener, false, false, 0, false, false, null);
    }

    public void showDataPickDialog(FragmentManager fm, String title, boolean isMultiSelect, OnMustacheDataPickedListener listener) {
        show(fm, 0, title, isMultiSelect, listener, false, false, 0, false, false, null);
    }

    /**
     * Step-by-step picker: hasPrevious adds a "Previous" button that calls back(), hasNext a
     * "Next" button that confirms the current choice.
     */
    public void showDataPickDialog(FragmentManager fm, int title, boolean isMultiSelect, OnMustacheDataPickedListener listener,
                                   boolean hasPrevious, boolean hasNext) {
        show(fm, title, null, isMultiSelect, listener, hasPrevious, hasNext, 0, false, false, null);
    }

    /**
     * isGoldLock: a member without gold is sent to the upgrade page instead of picking;
     * isShowAllNum: the title counts the picked items.
     */
    public void showDataPickDialog(FragmentManager fm, int title, boolean isMultiSelect, OnMustacheDataPickedListener listener,
                                   boolean hasNext, boolean isGoldLock, boolean isShowAllNum) {
        show(fm, title, null, isMultiSelect, listener, false, hasNext, 0, isGoldLock, isShowAllNum, null);
    }

    public void showDataPickDialog(FragmentManager fm, int title, boolean isGoldLock, boolean isMultiSelect, OnMustacheDataPickedListener listener,
                                   boolean hasPrevious, boolean hasNext, boolean isShowAllNum) {
        show(fm, title, null, isMultiSelect, listener, hasPrevious, hasNext, 0, isGoldLock, isShowAllNum, null);
    }

    /**
     * selectMaximum caps a multi pick (0 for no cap).
     */
    public void showDataPickDialog(FragmentManager fm, int title, boolean isMultiSelect, OnMustacheDataPickedListener listener,
                                   int selectMaximum, boolean isGoldLock, boolean isShowAllNum) {
        show(fm, title, null, isMultiSelect, listener, false, false, selectMaximum, isGoldLock, isShowAllNum, null);
    }

    /**
     * goldKeys: keys joined with "," that only gold members may pick.
     */
    public void showDataPickDialog(FragmentManager fm, int title, boolean isMultiSelect, OnMustacheDataPickedListener listener,
                                   String goldKeys) {
        show(fm, title, null, isMultiSelect, listener, false, false, 0, false, false, goldKeys);
    }

    /**
     * Every overload ends here. The settings live in fields, not in the fragment's arguments, so a
     * picker rebuilt by the system has none of them; PickDialog.onCreate closes it then.
     */
    private void show(FragmentManager fm, int titleRes, String title, boolean isMultiSelect, OnMustacheDataPickedListener listener,
                      boolean hasPrevious, boolean hasNext, int selectMaximum, boolean isGoldLock, boolean isShowAllNum,
                      String goldKeys) {
        PickDialog dialog = new PickDialog();
        dialog.mustache = this;
        dialog.titleRes = titleRes;
        dialog.title = title;
        dialog.isMultiSelect = isMultiSelect;
        dialog.listener = listener;
        dialog.hasPrevious = hasPrevious;
        dialog.hasNext = hasNext;
        dialog.selectMaximum = selectMaximum;
        dialog.isGoldLock = isGoldLock;
        dialog.isShowAllNum = isShowAllNum;
        if (!TextUtils.isEmpty(goldKeys)) {
            // Parts are not trimmed, so "1, 2" locks "1" and " 2"; gold keys have to be written
            // without spaces.
            dialog.goldKeys.addAll(Arrays.asList(goldKeys.split(",")));
        }
        dialog.show(fm, "MustachePickDialog");
    }

    /**
     * The known keys of a value, without repeats. Each ","-separated part is a key; with
     * TYPE_TOTAL a part that is no key is read as a total of power-of-two keys.
     */
    protected List<String> keysOf(String value, int type) {
        // Each part is trimmed. A part that is itself a key is taken as that key, not as a total:
        // with keys 1, 2, 3 and 4, "3" gives only 3. Unknown and non-numeric parts add nothing.
        List<String> keys = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return keys;
        }
        for (String part : value.split(",")) {
            part = part.trim();
            if (data.containsKey(part)) {
                if (!keys.contains(part)) {
                    keys.add(part);
                }
            } else if (type == TYPE_TOTAL) {
                // Keys found through a total come in list order: with keys 1, 2 and 4, "1,6" gives
                // 1, 2, 4. A negative total such as -1 has every bit set and so gives every
                // power-of-two key.
                long total = toLong(part);
                for (String key : data.keySet()) {
                    long bit = toLong(key);
                    // Only positive power-of-two keys can come from a total; keys such as 0, 3 or
                    // 1003 are found only when written as themselves.
                    if (bit > 0 && Long.bitCount(bit) == 1 && (total & bit) == bit && !keys.contains(key)) {
                        keys.add(key);
                    }
                }
            }
        }
        return keys;
    }

    private String join(List<String> keys, String separator, boolean singleLine, boolean abbr, String def) {
        if (keys.isEmpty()) {
            // Nothing known in the value: the caller's default, never an empty join.
            return def;
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Abbreviated output falls back to the full label for rows without a short form.
            String label = abbr && abbrs.containsKey(key) ? abbrs.get(key) : data.get(key);
            if (singleLine) {
                // Collapses each run of line breaks, with the spaces around it, into one space.
                label = label.replaceAll("\\s*[\r\n]+\\s*", " ");
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(label);
        }
        return sb.toString();
    }

    private static int sum(List<String> keys) {
        // Summed as a long but returned as an int, so totals above Integer.MAX_VALUE wrap.
        long total = 0;
        for (String key : keys) {
            total += toLong(key);
        }
        return (int) total;
    }

    private static long toLong(String s) {
        try {
            // Blank or non-numeric text counts as 0, which matches no key in a total.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String defaultValue() {
        // Empty text while App has no instance yet.
        App app = App.getInstance();
        return app == null ? "" : app.getString(R.string.mustache_data_default_value);
    }

    private static String display(String label) {
        // E.g. "Invisible_GOLD" shows as "Invisible". Only the picker and its result strip the
        // marker; getData and the other joins return the label with it.
        return label.endsWith(GOLD_SUFFIX) ? label.substring(0, label.length() - GOLD_SUFFIX.length()) : label;
    }

    /**
     * The picker: a list of the labels, single or multiple choice.
     */
    public static class PickDialog extends DialogFragment {

        /**
         * Set by show before the dialog is shown; not saved, so lost when the system rebuilds the
         * fragment.
         */
        MustacheBase mustache;
        int titleRes;
        String title;
        boolean isMultiSelect;
        OnMustacheDataPickedListener listener;
        boolean hasPrevious;
        boolean hasNext;
        int selectMaximum;
        boolean isGoldLock;
        boolean isShowAllNum;
        final Set<String> goldKeys = new HashSet<>();

        /**
         * Parallel arrays indexed by list position: keys[i] is the key of row i and checked[i] its
         * state.
         */
        private String[] keys;
        private boolean[] checked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A picker restored by the system has lost its listener, so it just goes away.
            if (mustache == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Taken in list order, so the position a click reports maps straight to keys[which].
            keys = mustache.data.keySet().toArray(new String[0]);
            String[] labels = new String[keys.length];
            checked = new boolean[keys.length];
            // Read as a total too, so both a key list and a stored sum preselect their rows.
            List<String> selectedKeys = mustache.keysOf(mustache.selected, TYPE_TOTAL);
            int checkedItem = -1;
            for (int i = 0; i < keys.length; i++) {
                labels[i] = display(mustache.data.get(keys[i]));
                checked[i] = selectedKeys.contains(keys[i]);
                // The first preselected row becomes the single-choice selection; -1 leaves no row
                // picked.
                if (checked[i] && checkedItem < 0) {
                    checkedItem = i;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(titleText());
            if (isMultiSelect) {
                builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        toggle(which, isChecked);
                    }
                });
            } else {
                if (checkedItem >= 0) {
                    // A single pick keeps only the first preselected key.
                    Arrays.fill(checked, false);
                    checked[checkedItem] = true;
                }
                builder.setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A locked gold key closes the picker with nothing delivered; the upgrade
                        // page is already open.
                        if (isLockedGoldKey(keys[which])) {
                            dismiss();
                            return;
                        }
                        Arrays.fill(checked, false);
                        checked[which] = true;
                        // Without a Next button a tap delivers and closes; with one, the pick
                        // waits for the button.
                        if (!hasNext) {
                            deliver();
                            dismiss();
                        }
                    }
                });
            }
            // A plain single pick needs no confirm button because a tap already delivers.
            if (isMultiSelect || hasNext) {
                builder.setPositiveButton(hasNext ? R.string.mustache_pick_next : android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver();
                    }
                });
            }
            if (hasPrevious) {
                builder.setNeutralButton(R.string.mustache_pick_previous, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button closes the dialog as well; the listener decides which step
                        // comes next.
                        listener.back();
                    }
                });
            }
            // Cancel delivers nothing. The picker never writes selected; callers keep it up to
            // date.
            builder.setNegativeButton(android.R.string.cancel, null);
            return builder.create();
        }

        private void toggle(int which, boolean isChecked) {
            // The list has already marked the tapped row, so it is part of count().
            if (isChecked && (isLockedGoldKey(keys[which]) || (selectMaximum > 0 && count() > selectMaximum))) {
                // E.g. with selectMaximum 3, a fourth tap makes count() 4, so that row is
                // unchecked again.
                setChecked(which, false);
                return;
            }
            checked[which] = isChecked;
            Map<String, String> mutex = mustache.mutexKeysMap;
            // Exclusion applies only when a row is checked; unchecking clears nothing else.
            if (isChecked && mutex != null) {
                boolean pickedMutex = MUTEX_ONE_TO_ALL.equals(mutex.get(keys[which]));
                for (int i = 0; i < keys.length; i++) {
                    // A "one to all" key clears every other key, and any other key clears it.
                    if (i != which && checked[i] && (pickedMutex || MUTEX_ONE_TO_ALL.equals(mutex.get(keys[i])))) {
                        // Goes through the list view too, so the row and the array stay in step.
                        setChecked(i, false);
                    }
                }
            }
            // The count in the title follows every change, e.g. "Languages (3)".
            if (isShowAllNum && getDialog() != null) {
                getDialog().setTitle(titleText());
            }
        }

        private void setChecked(int position, boolean isChecked) {
            checked[position] = isChecked;
            AlertDialog dialog = (AlertDialog) getDialog();
            // Before the dialog exists only the array changes.
            if (dialog != null) {
                dialog.getListView().setItemChecked(position, isChecked);
            }
        }

        private int count() {
            int count = 0;
            for (boolean c : checked) {
                if (c) {
                    count++;
                }
            }
            return count;
        }

        private String titleText() {
            String text = title != null ? title : (titleRes != 0 ? getString(titleRes) : "");
            // checked is null until onCreateDialog has built it; from then on the title also
            // counts rows preselected from selected.
            if (isShowAllNum && checked != null && count() > 0) {
                text += " (" + count() + ")";
            }
            return text;
        }

        /**
         * A gold-only key picked by a member without gold opens the upgrade page.
         */
        private boolean isLockedGoldKey(String key) {
            // Checked on each tap rather than once when the picker opens.
            if (goldKeys.contains(key) && !App.getUser_2().isGolden()) {
                ActivityUtils.getInstance().openPage(getActivity(), "Upgrade");
                return true;
            }
            return false;
        }

        private void deliver() {
            // Runs before anything is collected, so a member without gold gets no result, only the
            // upgrade page.
            if (isGoldLock && !App.getUser_2().isGolden()) {
                ActivityUtils.getInstance().openPage(getActivity(), "Upgrade");
                return;
            }
            LinkedHashMap<String, String> picked = new LinkedHashMap<>();
            List<String> pickedKeys = new ArrayList<>();
            List<String> pickedValues = new ArrayList<>();
            for (int i = 0; i < keys.length; i++) {
                if (checked[i]) {
                    String label = display(mustache.data.get(keys[i]));
                    picked.put(keys[i], label);
                    pickedKeys.add(keys[i]);
                    pickedValues.add(label);
                }
            }
            // E.g. picking keys 1 and 4 delivers "1,4", their labels joined with ", " and 5. Text
            // keys such as "release" add 0 to the total.
            listener.onMustacheDataPicked(picked.entrySet(), TextUtils.join(",", pickedKeys),
                    TextUtils.join(", ", pickedValues), sum(pickedKeys));
        }
    }
}
