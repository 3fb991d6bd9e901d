/*
 * Supplies an array of class names, looked up with a Context.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;

public interface ClassNameProvider {
    String[] getClassNamesArray(Context context);
}
