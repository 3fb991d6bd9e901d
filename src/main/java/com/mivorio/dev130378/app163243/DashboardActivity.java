/*
 * Sets up the grid screen from activity_000 and hands every lifecycle step to
 * ActivityLifecycleHelper, keeping one DashboardGridAdapter for the activity's whole life. A tap
 * is resolved by its position alone: the same index is read from the titles array and from the
 * class-names array. Both arrays must therefore stay in the same order and cover every position
 * the grid can report, or the lookup throws ArrayIndexOutOfBoundsException.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The start screen: a grid of tiles over the activity_000 arrays. A tap starts the tile's screen
 * by its class name.
 */
public class DashboardActivity extends SherlockActivity implements ClassNameProvider, AdapterView.OnItemClickListener {
    private DashboardGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_000);
        // Kept in a field because onRestart reloads and onDestroy releases this same instance.
        this.adapter = new DashboardGridAdapter(this);
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(this.adapter);
        grid.setOnItemClickListener(this);
        ActivityLifecycleHelper.onCreate(this);
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String title = getResources().getStringArray(R.array.activity_000_titles)[position];
        ActivityLauncher.launchActivityByName(this, getClassNamesArray(this)[position], title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after the activity was stopped, so the grid is reloaded on return
        // from another screen, not on every resume.
        this.adapter.reload(this);
        ActivityLifecycleHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        // In the teardown steps the helper runs before super; in the start-up steps it runs after
        // super.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        this.adapter.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
}
