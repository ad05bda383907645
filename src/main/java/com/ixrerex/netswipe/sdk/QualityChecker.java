package com.ixrerex.netswipe.sdk;

/**
 * Tells when a card has been held steady: found in two frames in a row.
 */
class QualityChecker
{
    private int steadyFrames;

    void update(boolean cardSeen)
    {
        // Any frame without a card restarts the count. Seen, seen is ready; seen, missed, seen is
        // not.
        steadyFrames = cardSeen ? steadyFrames + 1 : 0;
    }

    boolean isReady()
    {
        return steadyFrames >= 2;
    }
}
