package com.norrovel.dating.lib.bean;

import android.view.View;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;

/**
 * One tab of the tool bar: its title, the menu item it stands for and an optional own click listener.
 */
public class ToolBarTab {

    public String name;
    public MainMenuItemEnum tag;
    /**
     * Left null by the two-argument constructor. The fields are public, so callers may also set or
     * clear it later.
     */
    public View.OnClickListener mClickListener;

    public ToolBarTab(String name, MainMenuItemEnum tag) {
        this.name = name;
        this.tag = tag;
    }

    public ToolBarTab(String name, MainMenuItemEnum tag, View.OnClickListener clickListener) {
        this.name = name;
        this.tag = tag;
        this.mClickListener = clickListener;
    }
}
