/*
 * A Robolectric test of AdBannerBase.inflate. A minimal subclass enables or disables the banner
 * and points it at a ViewStub that the test installs as the whole content view. When enabled, the
 * stub is replaced by the layout, whose view gets a minimum height of 50 dp; when disabled,
 * nothing is inflated.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerBaseTest {
    private static final int STUB_ID = 42;

    /**
     * Fixes the layout to the platform's single-TextView list item, so the inflated view is found
     * by android.R.id.text1.
     */
    private static final class Banner extends AdBannerBase {
        private final boolean enabled;

        Banner(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        protected boolean isEnabled() {
            return enabled;
        }

        @Override
        protected boolean setupView(Activity parent, View view) {
            // Always reports success, leaving isEnabled as the case under test.
            return true;
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected int getViewStubId() {
            return STUB_ID;
        }
    }

    private static Activity screenWithStub() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewStub stub = new ViewStub(activity);
        stub.setId(STUB_ID);
        activity.setContentView(stub);
        return activity;
    }

    @Test
    public void inflatePutsTheLayoutIntoItsStubWithTheMinimumHeightOnlyWhenEnabled() {
        Activity enabled = screenWithStub();
        assertTrue(new Banner(true).inflate(enabled));
        // An inflated ViewStub removes itself from the hierarchy, so its id is gone.
        assertNull(enabled.findViewById(STUB_ID));
        // This is 50 dp rounded to pixels; at density 1.5 it is (int)(75 + 0.5) = 75.
        int minHeight = (int) (50 * enabled.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(minHeight, enabled.findViewById(android.R.id.text1).getMinimumHeight());

        Activity disabled = screenWithStub();
        assertFalse(new Banner(false).inflate(disabled));
        assertNotNull(disabled.findViewById(STUB_ID));
        assertNull(disabled.findViewById(android.R.id.text1));
    }
}
