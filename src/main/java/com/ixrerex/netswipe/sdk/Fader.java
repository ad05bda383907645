package com.ixrerex.netswipe.sdk;

import android.view.View;

/**
 * Fades a view to an opacity, at once or over a quarter of a second.
 */
class Fader
{
    private final View view;

    Fader(View view)
    {
        this.view = view;
    }

    void fadeTo(float alpha, boolean animated)
    {
        // Cancelling first keeps a running fade from overwriting the new alpha.
        view.animate().cancel();
        if (animated)
        {
            view.animate().alpha(alpha).setDuration(250);
        }
        else
        {
            view.setAlpha(alpha);
        }
    }
}
