/*
 * Saved view state for SlidingPanel that adds one int, position, after the superclass state.
 * writeToParcel writes the superclass state and then position, and the Parcel constructor reads
 * them in the same order, so the two methods must change together.
 */
package com.mivorio.dev130378.app163243;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
  int position;

  SlidingPanel$SavedState(Parcelable superState) {
    super(superState);
  }

  /**
   * Constructor called from {@link #CREATOR}
   */
  private SlidingPanel$SavedState(Parcel in) {
    super(in);
    position = in.readInt();
  }

  SlidingPanel$SavedState(Parcel in, byte unused) {
    this(in);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeInt(position);
  }

  public static final Parcelable.Creator CREATOR
    = new SavedStateCreator();


}
