/*
 * Shows and hides a single indeterminate spinner for each activity. The spinner is created on
 * first use inside the window's content frame, centred over it, and later calls find it again by
 * its tag.
 */
package com.dornevia.mvmbnidhi.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MyProgressBar {

    /**
     * The tag is how later calls find the spinner already added, so repeated show and hide calls
     * reuse it instead of stacking new ones.
     */
    private static final String TAG = "my_progress_bar";

    public static void showProgress(Activity activity) {
        progressBar(activity).setVisibility(View.VISIBLE);
    }

    /**
     * Hiding before any show still creates the spinner, then sets it to GONE.
     */
    public static void hideProgress(Activity activity) {
        progressBar(activity).setVisibility(View.GONE);
    }

    // One spinner a screen, laid over the centre of its content
    private static ProgressBar progressBar(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        ProgressBar progressBar = content.findViewWithTag(TAG);
        if (progressBar == null) {
            progressBar = new ProgressBar(activity);
            progressBar.setTag(TAG);
            content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return progressBar;
    }
}
