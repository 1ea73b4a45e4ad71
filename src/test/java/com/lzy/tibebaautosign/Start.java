/*
 * Waits for only one idle of the main looper, unlike the tests' await, so anything loaded on a
 * later turn is missing from what it prints and draws.
 */
package com.lzy.tibebaautosign;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test: under Robolectric it launches the app as a launcher does, prints
 * the texts of the main screen and saves it to target/main-screen.png. mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        shadowOf(getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Main screen: " + texts(screen));
        System.out.println("Toast: " + toast());

        // Native graphics mode makes draw produce real pixels; the decor view must already be laid
        // out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there or
        // the stream fails to open.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
