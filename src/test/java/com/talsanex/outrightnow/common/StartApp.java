/*
 * Takes the main screen through three states in one run: the news after the first fix, the
 * discounts after the menu pick, and the menu opened over them. Each step waits for the list to
 * change before show prints the title, any open menu and every row, then draws the window into a
 * PNG. NATIVE graphics mode lets the decor view draw real pixels into that bitmap.
 */
package com.talsanex.outrightnow.common;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host, Robolectric (the README's start command, not part of the tests):
 * with the API server stand-in running and the device in San Diego, shows the news, the
 * discounts and the menu over them, prints what the screen shows and saves screenshots under
 * target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.listView);
        setDeviceLocation(32.72, -117.16);
        // The news list shows "Loading..." until its feed arrives.
        waitFor(() -> !rows(list).get(0).equals("Loading..."));
        show(main, "news");

        tap((ListView) main.findViewById(R.id.menuPopupListView), "Sunset Pass Discounts");
        waitFor(() -> rows(list).size() > 1);
        show(main, "discounts");

        main.findViewById(R.id.menuButton).performClick();
        show(main, "menu");
    }

    private void show(MainActivity main, String name) throws Exception {
        // Assumes the title image view holds a BitmapDrawable; the title text is printed only when
        // that drawable has no bitmap.
        Bitmap titleImage = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.titlebarImageView)).getDrawable()).getBitmap();
        System.out.println("== " + name);
        System.out.println("Title: " + (titleImage != null ? "[title image]" : ((TextView) main.findViewById(R.id.titlebarTextView)).getText()));
        if (main.findViewById(R.id.menuPopupLayout).getVisibility() == View.VISIBLE) {
            System.out.println("Menu:  " + String.join(" | ", rows((ListView) main.findViewById(R.id.menuPopupListView))));
        }
        for (String row : rows((ListView) main.findViewById(R.id.listView))) {
            System.out.println("Row:   " + row);
        }
        // Lets the next frames lay out the changed list before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View screen = main.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a view that is not laid out has width 0, and
        // createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // The path is relative to the working directory, and mkdirs creates the folder on the
        // first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
