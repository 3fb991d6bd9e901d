package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
  private int openDuration = 300;
  private boolean open = false;

  private Animation fadeAnimation = null;

  Animation.AnimationListener animationListener = new SlidingPanelListener(this);

  public SlidingPanel(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray = context.obtainStyledAttributes(attrs,
      StyleableAttrs.SlidingPanel, 0, 0);

    // Index 0 is the first attribute in StyleableAttrs.SlidingPanel. The value falls back to 300
    // when it is not set.
    openDuration = typedArray.getInt(0, 300);

    // The TypedArray must not be used after it is recycled.
    typedArray.recycle();

    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

    String msg;
    msg = "SlidingPanel construct isOpen: " + open;
  }
}
