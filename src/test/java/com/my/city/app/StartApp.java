/*
 * Launches MainActivity as a Robolectric phone with native graphics at a fixed w411dp by h891dp
 * xxhdpi size, waits until the home menu yields titles, prints them and draws the whole window
 * into target/start.png. homeTitles is also the readiness check that StartTest and SurveyTest poll
 * after each launch.
 */
package com.my.city.app;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app launched as the launcher does, against the replacement server, on a phone
 * that Robolectric plays. Prints the home's menu titles and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    /** The titles that the home's menu shows now. */
    static List<String> homeTitles(MainActivity activity) {
        // Each adapter position gets a fresh view holder that is created and bound by hand instead
        // of being read from the RecyclerView's children, so rows that are off screen or not yet
        // laid out still count. Rows whose label is missing or empty are skipped, so an adapter
        // that has items but no bound text still gives an empty list.
        List<String> titles = new ArrayList<>();
        RecyclerView menu = activity.findViewById(R.id.arcRecyclerView);
        if (menu != null && menu.getAdapter() != null) {
            for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = menu.getAdapter().createViewHolder(menu, menu.getAdapter().getItemViewType(i));
                menu.getAdapter().bindViewHolder(holder, i);
                TextView title = holder.itemView.findViewById(R.id.label_app_name);
                if (title != null && title.getText().length() > 0) {
                    titles.add(title.getText().toString());
                }
            }
        }
        return titles;
    }

    @Test
    public void start() throws Exception {
        TestServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends as soon as the list is non-empty, so the assert below only restates it for
        // the report.
        TestServer.idleUntil("the home menu", () -> !homeTitles(activity).isEmpty());

        List<String> titles = homeTitles(activity);
        System.out.println("Home menu: " + String.join(", ", titles));
        assertFalse(titles.isEmpty());

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory has
        // to exist or FileOutputStream fails.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
