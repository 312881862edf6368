package cz.galdato.whitescreen;

import android.os.Handler;
import android.os.Looper;

/** Blinks the screen on the main looper: every strobe ms when above 0, SOS when below. */
public class StrobeThread implements Runnable {

    private final WhiteScreenActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int step;

    public StrobeThread(WhiteScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Drops a pending post, so calling run again or resetSos leaves only one loop running.
        handler.removeCallbacks(this);
        // A strobe of 0 ends the loop and leaves the flash as it was.
        if (activity.strobe == 0)
            return;
        boolean on = step % 2 == 0;
        if (on)
            activity.turnFlashOn();
        else
            activity.turnFlashOff();
        // SOS in 200 ms units: 3 short, 3 long, 3 short signals, each with its gap
        int i = step++ % 18;
        // Even steps light, odd steps are gaps. In units that is 1,1,1,1,1,3 / 3,1,3,1,3,3 /
        // 1,1,1,1,1,7, which is 34 units or 6.8 s per cycle.
        int units = on ? (i >= 6 && i < 12 ? 3 : 1) : (i == 17 ? 7 : i == 5 || i == 11 ? 3 : 1);
        handler.postDelayed(this, activity.strobe > 0 ? activity.strobe : units * 200);
    }

    public void resetSos() {
        step = 0;
        run();
    }
}
