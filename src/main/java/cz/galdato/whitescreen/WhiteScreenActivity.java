/*
 * Turns the whole screen into a white light source with a brightness wheel and a strobe-speed
 * wheel, plus two ad views and a rating prompt. onCreate wires the wheels and button. onStart
 * paints the root view white and applies the saved brightness. onStop hands brightness back to the
 * system and, if the exit preference is on, blackens the screen and sets paused. The paused,
 * isTorchOn and strobOn flags coordinate these callbacks with the wheel listeners and turnFlashOn.
 */
package cz.galdato.whitescreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

public class WhiteScreenActivity extends AppCompatActivity {

    public static final String LOG_TAG = "WhiteScreenActivity";
    private ImageButton mTorchOnOffButton;
    private AdView mAdViewBottom;
    private AdView mAdViewTop;

    /**
     * Starts true, so the first onStart paints the screen white, and a button click goes to
     * turnOffFlashLight.
     */
    boolean isTorchOn = true;
    /**
     * Set only by onStop when the screen was lit and the exit preference is on; while set,
     * turnFlashOn does nothing, and the next onStart clears it before repainting.
     */
    private boolean paused;

    /**
     * Marks a running strobe so later nonzero selections don't start it again; cleared when speed
     * 0 is chosen.
     */
    private boolean strobOn;
    /**
     * Value looked up from the speed wheel's table: -1 for SOS, 0 for off, a positive number
     * otherwise.
     */
    int strobe;
    private WheelView wv;
    private SharedPreferences sharedPreferences;

    @Override
    public void onBackPressed() {
        this.finish();
        System.exit(0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate()");
        setContentView(R.layout.activity_white_screen);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdViewTop = findViewById(R.id.adView);
        mAdViewBottom = findViewById(R.id.adViewBottom);
        mAdViewTop.loadAd(new AdRequest.Builder().build());
        mAdViewBottom.loadAd(new AdRequest.Builder().build());
        mTorchOnOffButton = findViewById(R.id.button_on_off);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        /**
         * switch on/off the flash
         */
        mTorchOnOffButton.setOnClickListener(v -> {
            try {
                if (isTorchOn)
                    turnOffFlashLight();
                else
                    turnOnFlashLight();
            } catch (Exception e) {
                Log.e(WhiteScreenActivity.class.getName(), "error", e);
            }
        });

        wv = findViewById(R.id.speed_selector);
        prepareStrobe();

        WheelView brightnessWv = findViewById(R.id.brgthness_selector);
        brightnessWv.setItems(Arrays.asList("Min", "5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%", "Max"));
        brightnessWv.setOnlyCenterText(true);
        // Maps the stored fraction to a wheel index in 5% steps: 1.0 * 100 / 5 = 20 ("Max"), 0.5
        // gives 10 ("50%"); with nothing stored the default 1 selects "Max".
        brightnessWv.selectIndex(Float.valueOf(sharedPreferences.getFloat("brightness", 1) *100/5).intValue());
        brightnessWv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // Only a settled selection is saved, as a fraction: position 10 gives 10 * 5 / 100
                // = 0.5.
                sharedPreferences.edit().putFloat("brightness", position * 5f /100).apply();
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // While scrolling, brightness changes live but is not saved; position 0 gives 0.0.
                setBrightness(position * 5f /100);
            }
        });

       new FiveStarsDialog(this,getString(R.string.email))
                .setTitle(getString(R.string.rate_title))
                .setUpperBound()
                .showAfter();

    }


    private void prepareStrobe() {
        StrobeThread strobeThread = new StrobeThread(this);
        // Values line up with the labels by index: "SOS" is -1, "0" is 0, "3" is 100.
        List<Integer> values = Arrays.asList(-1,0,50,70,100,150,220,300,400,600,900);
        wv.setItems(Arrays.asList("SOS", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
        // Index 1 is label "0", value 0, so the wheel starts with the strobe off.
        wv.selectIndex(1);

        wv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                strobe = values.get(position);
                // Starts the strobe only when the screen is lit, no strobe is running and the
                // value is nonzero, which includes SOS; both ad views are hidden first.
                if (isTorchOn && !strobOn && strobe != 0) {
                    mAdViewTop.setVisibility(View.INVISIBLE);
                    mAdViewBottom.setVisibility(View.INVISIBLE);
                    strobOn = true;
                    strobeThread.run();
                } else if (strobe == 0) {
                    mAdViewTop.setVisibility(View.VISIBLE);
                    mAdViewBottom.setVisibility(View.VISIBLE);
                    if (isTorchOn)
                        turnFlashOn();
                    strobOn = false;
                }
                // Runs after a strobe start too, so choosing SOS both starts the strobe and calls
                // resetSos.
                if (strobOn && strobe < 0) {
                    strobeThread.resetSos();
                }
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
            }
        });

    }


    /**
     * specifically turn on the flash
     */
    private void turnOnFlashLight() {
        isTorchOn = true;
        turnFlashOn();
    }

    /**
     * closes the app
     */
    private void turnOffFlashLight() {
             // Ends the activity and the whole process; the button click and onDestroy also end up
             // here.
             this.finish();
             System.exit(0);
    }

    public void turnFlashOn() {
        // Skipped while paused, so the screen stays as onStop left it until onStart clears the
        // flag.
        if (!paused) {
                try {
                    // The button's root view covers the window, so its background colour is the
                    // light itself.
                    mTorchOnOffButton.getRootView().setBackgroundResource(android.R.color.white);
                } catch (Exception e) {
                    Log.e(WhiteScreenActivity.class.getName(), "error", e);
                }
        }
    }

    public void turnFlashOff() {
            try {
                mTorchOnOffButton.getRootView().setBackgroundResource(android.R.color.black);
            } catch (Exception e) {
                Log.e(WhiteScreenActivity.class.getName(), "error", e);
            }
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Clearing paused before turnFlashOn is required, or the repaint would be skipped.
        if (paused) {
            paused = false;
            turnFlashOn();
        } else if (isTorchOn){
            turnOnFlashLight();
        }
        // Re-applies the saved brightness, default 1 (full), which onStop released.
        setBrightness(sharedPreferences.getFloat("brightness", 1));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hands brightness control back to the system while the activity is not visible.
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        // "pref_exit_key" defaults to false, so by default a stop leaves the screen white and
        // paused false.
        if (isTorchOn && sharedPreferences.getBoolean("pref_exit_key", false)) {
            turnFlashOff();
            paused = true;
        }else {
            paused = false;
        }
    }

    @Override
    protected void onDestroy() {
        turnOffFlashLight();
        super.onDestroy();
    }

}
