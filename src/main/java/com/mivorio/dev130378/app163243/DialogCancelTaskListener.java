/*
 * On dialog cancel, it calls cancel(true) on the running track-info loader, then runs
 * prepareTrackInfo and clearTrackInfo and removes dialog 3. With no loader set, it does nothing.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements android.content.DialogInterface.OnCancelListener
{
    final Radio22126 radio;

    DialogCancelTaskListener(Radio22126 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            Radio22126.prepareTrackInfo(radio);
            Radio22126.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
