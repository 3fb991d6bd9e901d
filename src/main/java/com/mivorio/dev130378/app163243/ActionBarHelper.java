package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * The screens' action bar: each screen is a tile of the dashboard, whose index in the
 * activity_000 arrays gives its title; the home button goes back to the dashboard.
 */
public final class ActionBarHelper {
    /** The screen's index in the dashboard's arrays, or -1 when it has no tile. */
    public static int getThemeId(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        return Arrays.asList(classes).indexOf(activity.getClass().getSimpleName());
    }

    /** The title of the tile at that index, or the app's name. */
    public static String getTitle(Context context, int themeId) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        return themeId >= 0 && themeId < titles.length ? titles[themeId] : context.getString(R.string.app_name);
    }

    public static void configure(ActionBar actionBar, boolean homeAsUp, int iconId) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setHomeButtonEnabled(true);
        if (iconId != 0)
            actionBar.setIcon(iconId);
    }

    public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getTitle(activity, themeId));
    }

    public static void updateActionBar(ActionBar actionBar, int themeId) {
        actionBar.setHomeButtonEnabled(true);
    }

    /** Home goes back to the dashboard; other items are left to the screen. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() != android.R.id.home)
            return false;
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityLauncher.launchIntent(activity, intent);
        return true;
    }
}
