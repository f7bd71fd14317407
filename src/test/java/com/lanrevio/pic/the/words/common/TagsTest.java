/*
 * Tests tag download, profile choice and cross promotion against a local BucketServer. setUp
 * points the "tags.host" system property at the server and tearDown clears it and stops the
 * server, so each test gets its own server. Tests either launch through TestHelper.launch and wait
 * for the result, stop or silence the server to check the error and timeout paths, or write tags
 * directly with TagsManager.saveTags. Network waits use waitWithClockStill, so the 3 s timeout is
 * crossed only where idleFor moves the clock.
 */
package com.lanrevio.pic.the.words.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.TestHelper;
import com.lanrevio.pic.the.words.activity.GameActivity;
import com.lanrevio.pic.the.words.activity.MainActivity;
import com.lanrevio.pic.the.words.activity.SplashActivity;
import com.lanrevio.pic.the.words.common.crosspromo.CrossPromoManager;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;
import com.lanrevio.pic.the.words.common.tag.TagsManager;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.model.json.LocaleJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import bucket.BucketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tags, profiles and cross promotion, with the bucket's replacement server on 127.0.0.1 serving
 * src/test/resources/bucket.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsTest
{
    /**
     * Gives one test its own bucket directory, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File mBucket;
    private BucketServer mServer;

    @Before
    public void setUp() throws Exception
    {
        // The /bucket resource directory is both the server's root and the source of the tags
        // copied for the large-image test.
        mBucket = new File(TagsTest.class.getResource("/bucket").toURI());
        mServer = new BucketServer(mBucket);
        System.setProperty("tags.host", mServer.getAddress());
    }

    @After
    public void tearDown()
    {
        System.clearProperty("tags.host");
        mServer.stop();
    }

    @Test
    public void firstLaunchDownloadsTheTagsAndTheirProfileHoldsInTheGame()
    {
        MainActivity main = TestHelper.launch().get();

        // These values come from the profile in the bucket's tags: 7 hints shown, a bonus of 3 and
        // a rate reward of 9.
        assertEquals("7", ((TextView) main.findViewById(R.id.textViewHints)).getText().toString());
        assertEquals(3, ProfileManager.getBonusRewardAmount());
        assertEquals(9, ProfileManager.getRateRewardAmount());
    }

    @Test
    public void aProfileOfWeightZeroIsNeverPicked()
    {
        // Weights of 0 and 100: over 2000 fresh picks, "Always" must come every time.
        TagsManager.saveTags("{\"p\":[{\"n\":\"Never\",\"p\":0},{\"n\":\"Always\",\"p\":100}]}");
        for (int i = 0; i < 2000; i++)
        {
            // a fresh install's choice
            AppController.editorPlayer.clear().commit();
            // Clearing the player preferences drops the saved choice, so each getName call picks
            // again from the weights.
            assertEquals("Always", ProfileManager.getName());
        }
    }

    @Test
    public void aDownloadErrorOrNoAnswerWithinThreeSecondsStillOpensTheMainScreen() throws Exception
    {
        // A download error: nothing listens at the address any more.
        mServer.stop();
        // With the server stopped, a launch still ends on the main screen; pausing and stopping it
        // keeps the next launch separate.
        TestHelper.launch().pause().stop();

        // No profile chosen again, so the next launch waits for the tags.
        AppController.editorPlayer.clear().commit();
        // Port 0 takes a free loopback port, with a backlog of 1. The socket accepts the request
        // but never answers it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            System.setProperty("tags.host", "http://127.0.0.1:" + silent.getLocalPort());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // accept runs off the main thread, so the future completes once the splash's request
            // has arrived.
            CompletableFuture<Socket> request = CompletableFuture.supplyAsync(() ->
            {
                try
                {
                    return silent.accept();
                }
                catch (Exception e)
                {
                    throw new AssertionError(e);
                }
            });
            // No answer: the main screen opens 3 s after the download started.
            TestHelper.waitWithClockStill(request::isDone);
            // The request is out, but the clock has not moved, so no main screen has started yet.
            assertNull(shadowOf(splash).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Three seconds later, the main screen starts without an answer.
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            // The answer comes after all: it is saved, and opens no second main screen.
            try (Socket socket = request.get())
            {
                // A minimal HTTP response whose body, "{}", is 2 bytes long, matching
                // Content-Length.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
                TestHelper.waitWithClockStill(() -> "{}".equals(TagsManager.getTags()));
            }
            // The late answer starts nothing more.
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void theTagsRefreshWhenTheAppStartsTwoHoursAfterTheLastDownload()
    {
        // A later start: the language and a profile were chosen, and the saved tags are 2 hours old.
        GameSettingsManager.setGameLocale(new LocaleJson(1, 0, "en", "English", null));
        TagsManager.saveTags("{}");
        // The stored time is in seconds, set 2 hours (7200 s) back.
        AppController.editorTags.putLong("datetime_last_download_tags", System.currentTimeMillis() / 1000 - 2 * 60 * 60).commit();

        TestHelper.launch();
        // "Generous" comes only from the bucket's tags, so finding it shows that a new download
        // replaced "{}".
        TestHelper.waitWithClockStill(() -> TagsManager.getTags().contains("Generous"));
    }

    @Test
    public void fromTheSecondLaunchAPromoShowsTheServersImageAndOpensItsStorePage()
    {
        // The first launch downloads the tags and shows no promo.
        TestHelper.launch().pause().stop();
        MainActivity main = TestHelper.launch().get();

        View promo = waitForPromo(main);
        Bitmap image = ((BitmapDrawable) ((ImageView) promo.findViewById(R.id.iv_cross_promo)).getDrawable()).getBitmap();
        // The bucket's promo image is 3 × 2 pixels.
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        // Validating the promo opens the promoted package's store page.
        promo.findViewById(R.id.ib_validate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.promo"), store.getData());
    }

    /**
     * A promo image the size of a screen: the state saved while it shows stays within what a
     * transaction takes (1 MB), and the recreated promo shows the image again.
     */
    @Test
    public void aScreenSizedPromoKeepsTheSavedStateSmallAndShowsAgainOnceRecreated() throws Exception
    {
        // Builds a second bucket with the same tags and a 1080 × 1920 PNG, then restarts the
        // server on it.
        File bucket = mFolder.getRoot();
        File tags = new File(bucket, "android/1/en/tags.json");
        File image = new File(bucket, "res/img/tags/drawable-mdpi/promo.png");
        tags.getParentFile().mkdirs();
        image.getParentFile().mkdirs();
        Files.copy(new File(mBucket, "android/1/en/tags.json").toPath(), tags.toPath());
        ImageIO.write(new BufferedImage(1080, 1920, BufferedImage.TYPE_INT_RGB), "png", image);
        mServer.stop();
        mServer = new BucketServer(bucket);
        System.setProperty("tags.host", mServer.getAddress());

        TestHelper.launch().pause().stop();
        ActivityController<MainActivity> main = TestHelper.launch();
        waitForPromo(main.get());
        Bundle state = new Bundle();
        main.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // The full bitmap, 1080 × 1920 × 4 bytes (about 8.3 MB), would go over this 1 MB bound if
        // it were in the bundle.
        assertTrue(parcel.dataSize() < 1024 * 1024);
        parcel.recycle();

        // After recreation, the promo shows the image again at its full width of 1080.
        main.recreate();
        ImageView shown = waitForPromo(main.get()).findViewById(R.id.iv_cross_promo);
        assertEquals(1080, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void leavingTheAppFromAnyScreenUnlocksTheShownPromo() throws Exception
    {
        // A launch after the first one, with the bucket's tags saved.
        TagsManager.saveTags(new String(Files.readAllBytes(new File(mBucket, "android/1/en/tags.json").toPath())));
        // The first launch is marked as done, so this launch already shows a promo.
        AppController.editorApp.putBoolean("is_first_launch", false).commit();
        ActivityController<MainActivity> main = TestHelper.launch();
        waitForPromo(main.get());

        // Left from the game screen
        main.get().findViewById(R.id.linearLayoutPlay).performClick();
        TestHelper.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        // GameActivity is built from the intent that Play started, so the app can be left from the
        // game screen.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        // Both screens are paused and stopped, as when the app goes to the background.
        main.pause().stop();
        game.pause().stop();
        // The next launch shows a promo again after leaving from the game screen.
        ActivityController<MainActivity> next = TestHelper.launch();
        waitForPromo(next.get());

        // Left from the main screen
        next.pause().stop();
        // After leaving from the main screen, a promo is still held.
        assertNotNull(CrossPromoManager.getCrossPromo());
    }

    private static View waitForPromo(MainActivity main)
    {
        TestHelper.waitFor(() -> main.getFragmentManager().findFragmentByTag("dialog_cross_promo") != null);
        // The fragment's view holds the promo's image and buttons.
        return main.getFragmentManager().findFragmentByTag("dialog_cross_promo").getView();
    }
}
