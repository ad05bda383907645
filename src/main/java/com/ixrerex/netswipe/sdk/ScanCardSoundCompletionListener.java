package com.ixrerex.netswipe.sdk;

import android.media.MediaPlayer;

/**
 * Frees the player of the card-taken sound once it has played.
 */
class ScanCardSoundCompletionListener implements MediaPlayer.OnCompletionListener
{
    /** Made by the preview callback that plays the sound; nothing else is needed from it. */
    ScanCardSoundCompletionListener(ScanCardPreviewCallback callback)
    {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // Released as soon as playback ends; the player cannot be used again.
        mediaPlayer.release();
    }
}
