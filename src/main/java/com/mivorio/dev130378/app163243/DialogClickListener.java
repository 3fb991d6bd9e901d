/*
 * Any button of the attached dialog clears showingTrackInfo on Radio22126, whatever value which
 * has; the dialog itself is not touched here.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener
{
    final Radio22126 radio;

    DialogClickListener(Radio22126 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
