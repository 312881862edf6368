/*
 * Counts app starts in private preferences and, from the third start on, shows a star-rating
 * dialog until the user presses OK once. OK stores the rated flag and then opens either the app's
 * store page or a mail draft to the support address, depending on the rating. setTitle and
 * setUpperBound must be called before showAfter, because the dialog reads both fields when it is
 * built.
 */
package cz.galdato.whitescreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

/** From the third start until rated, asks for stars: the store page from the bound up, else mail. */
public class FiveStarsDialog {

    private final Context context;
    private final String supportEmail;
    private String title;
    /**
     * Stays 0 until setUpperBound is called, so any rating, even zero stars, passes the >= test
     * and opens the store page.
     */
    private int upperBound;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setUpperBound() {
        upperBound = 4;
        return this;
    }

    public void showAfter() {
        SharedPreferences prefs = context.getSharedPreferences("five_stars", Context.MODE_PRIVATE);
        int starts = prefs.getInt("starts", 0) + 1;
        // The count is saved before the checks, so it keeps rising after rating too; the third
        // call reads 2, stores 3 and passes the check.
        prefs.edit().putInt("starts", starts).apply();
        if (starts < 3 || prefs.getBoolean("rated", false))
            return;
        RatingBar ratingBar = new RatingBar(context);
        // wrapped so that the bar keeps its 5 stars
        LinearLayout layout = new LinearLayout(context);
        layout.addView(ratingBar);
        new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Only OK sets this flag, because Cancel has no listener, so cancelling brings
                    // the prompt back at every later start.
                    prefs.edit().putBoolean("rated", true).apply();
                    // With the bound at 4, a rating of 4.0 opens the store page and 3.5 opens
                    // mail.
                    context.startActivity(ratingBar.getRating() >= upperBound
                            ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                            : new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
