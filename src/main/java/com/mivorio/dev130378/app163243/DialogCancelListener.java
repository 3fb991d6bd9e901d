/*
 * Cancelling the attached dialog clears showingTrackInfo on Radio22126, the flag the track-info
 * callbacks set before showDialog(2).
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener
{
    final Radio22126 radio;

    DialogCancelListener(Radio22126 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
