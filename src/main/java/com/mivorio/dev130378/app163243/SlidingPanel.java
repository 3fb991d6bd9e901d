package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
  private int openDuration = 300;
  private boolean open = false;

  private Animation fadeAnimation = null;

  Animation.AnimationListener animationListener = new SlidingPanelListener(this);

  public SlidingPanel(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray = context.obtainStyledAttributes(attrs,
      R.styleable.SlidingPanel, 0, 0);

    // Index 0 is the first attribute in R.styleable.SlidingPanel. The value falls back to 300
    // when it is not set.
    openDuration = typedArray.getInt(0, 300);

    // The TypedArray must not be used after it is recycled.
    typedArray.recycle();

    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

    String msg;
    msg = "SlidingPanel construct isOpen: " + open;
  }

  /**
   * Opens the panel with a slide up over openDuration ms, or closes it with the fade, at whose
   * end animationListener hides it.
   */
  public void toggle() {
    open = !open;
    if (open) {
      Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
      slide.setDuration(openDuration);
      setVisibility(VISIBLE);
      startAnimation(slide);
    } else {
      fadeAnimation.setAnimationListener(animationListener);
      startAnimation(fadeAnimation);
    }
  }

  /** The state's position is 1 for an open panel and 0 for a closed one. */
  @Override
  protected Parcelable onSaveInstanceState() {
    SlidingPanel$SavedState state = new SlidingPanel$SavedState(super.onSaveInstanceState());
    state.position = open ? 1 : 0;
    return state;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    SlidingPanel$SavedState savedState = (SlidingPanel$SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    open = savedState.position == 1;
    setVisibility(open ? VISIBLE : GONE);
  }
}
