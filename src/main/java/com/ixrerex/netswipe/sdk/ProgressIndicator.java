package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A spinner shown while the card is being read; while disabled it stays hidden.
 */
class ProgressIndicator extends ProgressBar
{
    private boolean enabled = true;

    ProgressIndicator(Context context)
    {
        super(context);
        setIndeterminate(true);
        setVisibility(View.GONE);
    }

    void enableIndicator(boolean enabled)
    {
        this.enabled = enabled;
        // Disabling also hides an indicator already shown.
        if (!enabled)
        {
            showIndicator(false);
        }
    }

    void showIndicator(boolean show)
    {
        // Disabled wins: showIndicator(true) stays hidden until enableIndicator(true).
        setVisibility(show && enabled ? View.VISIBLE : View.GONE);
    }
}
