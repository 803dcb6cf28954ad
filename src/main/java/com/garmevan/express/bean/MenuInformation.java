package com.garmevan.express.bean;

import android.content.Context;
import android.content.Intent;

/**
 * One entry of a menu: its id and name, and the screen it opens.
 */
public class MenuInformation {

    private Context context;
    private Intent intent;
    private int menuID;
    private String menuName;

    public MenuInformation(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK on the intent, or the start
     * fails.
     */
    public void startActivity() {
        context.startActivity(intent);
    }
}
