/*
 * Builds DashboardActivity under Robolectric and checks its grid against the title and subtitle
 * string arrays, then checks that tapping a tile starts the screen that tile belongs to.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void showsOneTilePerTitleWithItsSubtitle() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // Both arrays are read from resources, so the expected tile count follows them; the loop
        // assumes the subtitle array is at least as long as the title array.
        String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        String[] subtitles = activity.getResources().getStringArray(R.array.activity_000_subtitles);

        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // Passing null as the recycled view makes the adapter inflate a fresh tile for each
            // position.
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.dashboard_title)).getText().toString());
            TextView subtitle = (TextView) tile.findViewById(R.id.dashboard_subtitle);
            assertEquals(subtitles[i], subtitle.getText().toString());
            // An empty subtitle must hide its view as GONE, so it takes no space; any other text
            // leaves it VISIBLE.
            assertEquals(subtitles[i].isEmpty() ? View.GONE : View.VISIBLE, subtitle.getVisibility());
        }
    }

    @Test
    public void tapOnATileStartsItsScreen() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        int position = 3; // Radio 22126

        // The position is passed as the row id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);

        // getNextStartedActivity returns the intent Robolectric recorded for the launch, so only
        // its target class is compared.
        assertEquals(Radio22126.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
