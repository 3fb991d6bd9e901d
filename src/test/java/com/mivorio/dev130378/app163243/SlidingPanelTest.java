/*
 * Checks that a SlidingPanel opened with toggle stays open through a parcel round trip. The saved
 * state is written to a Parcel, read back through the SavedState creator and restored into a fresh
 * panel whose visibility was first set to GONE.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

    @Test
    public void anOpenPanelIsOpenAgainAfterItsStateIsSavedAndRestored() {
        SlidingPanel panel = new SlidingPanel(RuntimeEnvironment.getApplication(), null);
        panel.toggle();
        Parcel parcel = Parcel.obtain();
        panel.onSaveInstanceState().writeToParcel(parcel, 0);
        // The read must start from the beginning of the written data, so the position is rewound
        // before createFromParcel.
        parcel.setDataPosition(0);

        SlidingPanel restored = new SlidingPanel(RuntimeEnvironment.getApplication(), null);
        restored.setVisibility(View.GONE); // as a layout lays out a closed panel
        restored.onRestoreInstanceState((Parcelable) SlidingPanel$SavedState.CREATOR.createFromParcel(parcel));

        assertEquals(View.VISIBLE, restored.getVisibility());
    }
}
