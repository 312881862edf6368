/*
 * Robolectric tests that drive WhiteScreenActivity through its real layout: launch lighting, exit
 * paths, the brightness and speed wheels, and the rating prompt. The helpers build a resumed
 * activity, read the window brightness, sample the background colour over time on the main looper,
 * and fake a drag on a wheel. Several starts inside one test share saved preferences, and the
 * brightness and rating tests depend on that.
 */
package cz.galdato.whitescreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WhiteScreenActivityTest {

    private static WhiteScreenActivity start() {
        return Robolectric.buildActivity(WhiteScreenActivity.class).setup().get();
    }

    private static float brightness(WhiteScreenActivity a) {
        return a.getWindow().getAttributes().screenBrightness;
    }

    /** n samples, ms apart: # white, . black */
    private static String screen(WhiteScreenActivity a, int n, int ms) {
        String s = "";
        // The first sample is taken before any time passes; n 4 at 50 ms samples at 0, 50, 100 and
        // 150 ms.
        for (int i = 0; i < n; i++, shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)))
            s += ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor() == Color.WHITE ? "#" : ".";
        return s;
    }

    /** steps of 48 px, to later items when positive */
    private static void drag(WhiteScreenActivity a, int id, int steps) {
        View wheel = a.findViewById(id);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // No move is sent, so the up event both changes and selects the index. One 48 px step
        // equals one item only at density 1.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -48 * steps, 0, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startLightsTheScreen() throws Exception {
        var c = Robolectric.buildActivity(WhiteScreenActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("cz.galdato.whitescreen")).setup();
        WhiteScreenActivity a = c.get();
        View decor = a.getWindow().getDecorView();
        assertEquals("#", screen(a, 1, 0));
        assertEquals(1, brightness(a), 0);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertTrue(a.findViewById(R.id.adView).isShown() && a.findViewById(R.id.adViewBottom).isShown());
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // NATIVE graphics mode makes the bitmap hold real pixels, and the target directory must
        // already exist.
        shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/white-screen.png"));
        c.pause().stop();
        // -1 hands brightness back to the system once the activity stops.
        assertEquals(-1, brightness(a), 0);
    }

    @Test
    public void offButtonAndBackExit() {
        WhiteScreenActivity a = start(), b = start();
        StringBuilder exits = new StringBuilder();
        // Turns System.exit into a recorded status plus an exception so the test JVM survives. The
        // empty checkPermission lets the manager be removed again.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) {
            }

            public void checkExit(int status) {
                exits.append(status);
                throw new SecurityException();
            }
        });
        try {
            a.findViewById(R.id.button_on_off).performClick();
            assertThrows(SecurityException.class, b::onBackPressed);
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing() && b.isFinishing());
        // Both the button and the back press must each reach exit with status 0.
        assertEquals("00", exits.toString());
    }

    @Test
    public void brightnessWheelAppliesSavesAndRestores() {
        // Another start must read the level saved by this drag.
        drag(start(), R.id.brgthness_selector, -13);
        WhiteScreenActivity a = start();
        assertEquals(0.35f, brightness(a), 1e-6);
        // 99 steps is clamped to the last item, which is full brightness.
        drag(a, R.id.brgthness_selector, 99);
        assertEquals(1, brightness(a), 0);
    }

    @Test
    public void speedWheelStrobesAndSignalsSos() {
        WhiteScreenActivity a = start();
        drag(a, R.id.speed_selector, 1);
        assertFalse(a.findViewById(R.id.adView).isShown());
        assertEquals("#.#.", screen(a, 4, 50));
        drag(a, R.id.speed_selector, -1);
        assertEquals("#####", screen(a, 5, 50));
        assertTrue(a.findViewById(R.id.adView).isShown());
        drag(a, R.id.speed_selector, -1);
        // Each 200 ms sample is one SOS unit: shorts are 1 on and 1 off, longs are 3 on, letter
        // gaps are 3 and the final 7-unit gap precedes a restart.
        assertEquals("#.#.#...###.###.###...#.#.#.......#", screen(a, 35, 200));
    }

    @Test
    public void ratingPromptFromThirdStartUntilRated() {
        start();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        WhiteScreenActivity a = start();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The path runs custom panel, then the wrapping LinearLayout, then the RatingBar.
        ViewGroup stars = (ViewGroup) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((RatingBar) stars.getChildAt(0)).setRating(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper for 0 ms runs any work still pending from the click.
        screen(a, 1, 0);
        // Two stars is below the bound, so a mail intent is expected.
        assertEquals("mailto:support@example.com", shadowOf(a).getNextStartedActivity().getDataString());
        start();
        // After rating, no new dialog appears, so the latest one is the dismissed prompt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
