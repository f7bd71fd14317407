package com.lanrevio.pic.the.words;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrevio.pic.the.words.activity.GameActivity;
import com.lanrevio.pic.the.words.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user would: `mvn -B test -Dtest=StartApp`. Writes target/main-screen.png and
 * target/game-screen.png and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        MainActivity main = TestHelper.startApp(MainActivity.class);
        final TextView level = main.findViewById(R.id.textViewLevelNumber);
        TestHelper.waitFor(() -> level.getText().length() > 0);
        System.out.println("Hints: " + ((TextView) main.findViewById(R.id.textViewHints)).getText());
        System.out.println("Level: " + level.getText());
        save(main, "target/main-screen.png");

        main.findViewById(R.id.linearLayoutPlay).performClick();
        GameActivity game = TestHelper.nextActivity(main, GameActivity.class);
        // The game loads its level when its window gets focus, which Robolectric does not give.
        ShadowViewRootImpl root = Shadow.extract(game.getWindow().getDecorView().getViewRootImpl());
        root.callWindowFocusChanged(true);
        final FrameLayout tokens = game.findViewById(R.id.frameLayoutTokenView);
        TestHelper.waitFor(() -> tokens.getVisibility() == View.VISIBLE);
        // lets the level's entrance animations end
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        save(game, "target/game-screen.png");
    }

    private static void save(Activity activity, String path) throws Exception
    {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + path);
    }
}
