package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base for ad banners, either inflated into a ViewStub of the activity layout or added to a given
 * container, optionally sliding out after a delay on tablets.
 */
public abstract class AdBannerBase {
    boolean visible;
    AdHost adHost;
    boolean fallback;
    private boolean initialized;

    public AdBannerBase() {
        this.visible = false;
        this.initialized = false;
    }
    
    /** Checks whether the ad gets shown.
     * @return true if we have enabled showing the ad.
     */
    protected abstract boolean isEnabled();

    /** Inflates the ad layout into the activity's ViewStub.
     * @param parent The main parent activity that the ad view belongs to.
     * @return true if the ad has been added successfully.
     */
    public boolean inflate(Activity parent) {
    	boolean result = false;
        // Nothing is inflated when the subclass disables ads or the activity is null; the result
        // stays false.
        if(isEnabled() && parent != null) {
            final ViewStub stub = (ViewStub)parent.findViewById(getViewStubId());
            if(parent != null && stub != null) {
            	if(ActivityChecker.isUsable(parent)) {
	                // minimum height of 50dp
	                int minHeight = (int)(50 * (parent != null ? parent.getResources().getDisplayMetrics().density : 1) + 0.5f);
	                stub.setLayoutResource(getLayoutId());
	                // NO_ID keeps the id the inflated layout already has instead of replacing it.
	                stub.setInflatedId(View.NO_ID);
	                final View view = stub.inflate();
	                if(view != null) {
	                	// minHeight is 50dp in pixels, rounded to nearest: density 1.5 gives 75
	                	// px, density 2.625 gives (int)(131.25 + 0.5) = 131 px.
	                	if(minHeight > 0) {
	                		view.setMinimumHeight(minHeight);
	                	}
	                	
	                	// The result of inflate is exactly what setupView reports.
	                	result = setupView(parent, view);
	                }
            	}
            	
            	// Any failure after the stub is found, including an unusable activity or a failed
            	// setup, hides the stub so it takes no space.
            	if(!result) {
            		stub.setVisibility(View.GONE);
            	}
            }
        }
        return result;
    }
    
    /** Initializes the view.
     * @param parent The main parent activity that the ad view belongs to.
     * @param view The parent view of the ad control.
     * @return true if the view has been correctly initialized.
     */
    protected abstract boolean setupView(Activity parent, View view);
    
    /** Called when the activity is started. */
    protected void onActivityStart(Activity parent) {
    }

    /** Called when the activity is paused. */
    protected void onActivityPause(Activity parent) {
    }

    /** Called when the activity is destroyed. */
    protected void onDestroy(Activity parent) {
    }
    
    /** Called when the activity is resumed. */
    protected void onActivityResume(Activity parent) {
    }
    
    /** Adds the ad button to an already initialized parent view.
     * @param parent The main parent activity that the ad view belongs to.
     * @param parentView The parent view where the adview gets added to.
     * @param pos Specifies whether the ad slides out to the top or to the bottom.
     * @return true if the ad has been added successfully.
     */
    public boolean attach(Activity parent, ViewGroup parentView, AdContainer pos) {
    	// Unlike inflate, the result of setupView is not checked here; success depends only on a
    	// view having been added.
    	boolean result = false;
    	if(parent != null && parentView != null) {
	        View view = null;
	        final LayoutInflater inflater = parent.getLayoutInflater();
	        int layoutId = getLayoutId();
	        boolean enabled = isEnabled();
	        if(enabled && inflater != null) {
	            view = inflater.inflate(layoutId, null);
	            if(view != null) {
	                setupView(parent, view);
	            }
	        }
	
	        if(view != null) {
	            // set it to the container
	            parentView.addView(view);
	
	            final AdContainer animPos = pos;
	            // The slide-out is scheduled only on tablets; elsewhere the banner stays. The Y
	            // offset is -1 or +1 times the view's own height.
	            switch (animPos) {
	                case UP:
	                    boolean largeScreen = ScreenChecker.isTablet(parent);
	                    if(largeScreen) {
	                        // new Handler() binds to the calling thread's Looper, so attach must
	                        // run on a thread that has one, such as the UI thread.
	                        final Handler hideHandler = new Handler();
	                        // banner slides out to the top
	                        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
	                                Animation.RELATIVE_TO_SELF, 0,
	                                Animation.RELATIVE_TO_SELF, 0,
	                                Animation.RELATIVE_TO_SELF, -1.0f
	                        );
	                        // A 500 ms accelerating slide, started 20 s after attach; the listener
	                        // receives the view when the animation ends.
	                        slideIn.setDuration(500);
	                        slideIn.setInterpolator(new AccelerateInterpolator(1.0f));
	                        slideIn.setAnimationListener(new HideAfterAnimationListener(view));
	                        // wait 20s before sliding the banner out
	                        hideHandler.postDelayed(new AnimationStarter(view, slideIn), 20000);
	                        // done
	                        result = true;
	                    }
	                    break;
	                case DOWN:
	                    final boolean largeScreen2 = ScreenChecker.isTablet(parent);
	                    if(largeScreen2) {
	                        final Handler hideHandler2 = new Handler();
	                        // banner slides out to the bottom
	                        Animation slideIn2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
	                                Animation.RELATIVE_TO_SELF, 0,
	                                Animation.RELATIVE_TO_SELF, 0,
	                                Animation.RELATIVE_TO_SELF, 1.0f
	                        );
	                        // Same timing as the UP case, moving down instead of up.
	                        slideIn2.setDuration(500);
	                        slideIn2.setInterpolator(new AccelerateInterpolator(1.0f));
	                        slideIn2.setAnimationListener(new HideAfterAnimationListener(view));
	                        // wait 20s before sliding the banner out
	                        hideHandler2.postDelayed(new AnimationStarter(view, slideIn2), 20000);                    
	                    }
	                    break;
	                case NONE:
	                	// intentionally unhandled
            		default:
            			break;
	            }
	           	// Any added view counts as success, whatever the position or screen size.
	           	result = true;
	        }
    	}

        return result;
    }
    
    /** Retrieves the layout resource id to be used for inflating the ad view.
     * @return The retrieved layout resource id.
     */
    protected abstract int getLayoutId();

    /** Retrieves the resource id of the ViewStub that will be used to inflate the ad view.
     * @return The retrieved resource id.
     */
    protected abstract int getViewStubId();
}
