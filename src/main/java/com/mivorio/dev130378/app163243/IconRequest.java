/*
 * One pending icon load: the index into the icon array and the callback that receives the
 * drawable, both set after construction.
 */
package com.mivorio.dev130378.app163243;

final class IconRequest {
    public int iconId;
    public DrawableCallback callback;
    final IconLoader owner;

    private IconRequest(IconLoader owner) {
        this.owner = owner;
    }

    IconRequest(IconLoader owner, byte unused) {
        this(owner);
    }
}
