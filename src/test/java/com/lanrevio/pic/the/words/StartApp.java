/*
 * Robolectric test that starts a local file server for the tags and launches the main screen. It
 * waits until the level number is shown and prints the hint and level texts. It opens a game and
 * lets the clock advance, saves a picture of each screen, and then stops the server.
 */
package com.lanrevio.pic.the.words;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrevio.pic.the.words.activity.GameActivity;
import com.lanrevio.pic.the.words.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bucket.BucketServer;

/**
 * Starts the app as a user would: `mvn -B test -Dtest=StartApp`, the tags served by the bucket's
 * replacement server from src/test/resources/bucket. Writes target/main-screen.png and
 * target/game-screen.png and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        BucketServer bucket = new BucketServer(new File("src/test/resources/bucket"));
        // Set before the launch, so the app started below sees the local server as its tags host.
        // The property stays set for the rest of the JVM, and TestAppController only fills it in
        // while it is unset.
        System.setProperty("tags.host", bucket.getAddress());
        MainActivity main = TestHelper.launch().get();
        final TextView level = main.findViewById(R.id.textViewLevelNumber);
        // Blocks until the main screen has put text in the level number view, so the prints below
        // show loaded values.
        TestHelper.waitFor(() -> level.getText().length() > 0);
        System.out.println("Hints: " + ((TextView) main.findViewById(R.id.textViewHints)).getText());
        System.out.println("Level: " + level.getText());
        save(main, "target/main-screen.png");

        GameActivity game = TestHelper.openGame(main);
        // lets the level's entrance animations end
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        save(game, "target/game-screen.png");
        bucket.stop();
    }

    private static void save(Activity activity, String path) throws Exception
    {
        View view = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the picture covers the whole window, including
        // its background.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path))
        {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + path);
    }
}
