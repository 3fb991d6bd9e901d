package com.mivorio.dev130378.app163243;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: runs the launcher activity under Robolectric, prints the texts it
 * shows and writes target/start.png; with -Dtile="title" it taps that tile and shows the screen
 * that opens the same way (target/tile.png). The stand-in server runs meanwhile, and so do the
 * services a screen starts. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {
    private static Host host;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        host = new Host();
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().visible().get();
        show(dashboard, "start");
        String tile = System.getProperty("tile", "");
        if (tile.isEmpty()) {
            return;
        }
        int position = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_titles)).indexOf(tile);
        if (position < 0) {
            System.out.println("No tile titled '" + tile + "'.");
            return;
        }
        GridView grid = (GridView) dashboard.findViewById(R.id.grid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        if (next == null) {
            System.out.println("The tile '" + tile + "' opens nothing.");
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(screen, next).setup().visible().get(), "tile");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Draw, start the services the screen asked for, let posted and delayed work (icons,
        // service replies) arrive as the clock moves on, then draw again.
        for (int i = 0; i < 20; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            root.draw(new Canvas(bitmap));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            host.await(() -> true);
            Thread.sleep(50);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(root);
        String file = "target/" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
