package com.mivorio.dev130378.app163243;

import android.content.Context;

/** The player type chosen for the audio screens, streaming unless set otherwise. */
public final class PodcastPreferences {
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(context.getSharedPreferences("com.mivorio.dev130378.app163243.PodcastPreferences", Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
