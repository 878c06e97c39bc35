// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeIntents
// (no registry serves it): builds the intent that opens a video in the YouTube app.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Of the Player API's YouTubeIntents only this factory is here; the canResolve checks are absent.
 */
public final class YouTubeIntents {

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId))
                .setPackage("com.google.android.youtube")
                .putExtra("force_fullscreen", fullscreen)
                .putExtra("finish_on_ended", finishOnEnd);
    }
}
