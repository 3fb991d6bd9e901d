/*
 * Checks that AdManager forwards an activity's start, resume and pause to the banner network in
 * that order. It plants a Mockito mock in AdManager's private static slot and drives a
 * DashboardActivity through its lifecycle.
 */
package com.mivorio.dev130378.app163243;

import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void screenStartResumeAndPauseReachTheFilledNetworkSlot() throws Exception {
        AdNetworkOne network = mock(AdNetworkOne.class);
        Field slot = AdManager.class.getDeclaredField("bannerNetwork");
        slot.setAccessible(true);
        slot.set(null, network);
        try {
            // setup() runs create through resume, and pause() then adds the pause callback.
            ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup().pause();

            InOrder order = inOrder(network);
            order.verify(network).onActivityStart(screen.get());
            order.verify(network).onActivityResume(screen.get());
            order.verify(network).onActivityPause(screen.get());
        } finally {
            // Clears the static slot so later tests do not see the mock.
            slot.set(null, null);
        }
    }
}
