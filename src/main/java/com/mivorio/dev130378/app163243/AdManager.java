/*
 * Holds one static slot per ad network type and fans activity lifecycle events out to whichever
 * slots are filled. Each slot starts null, and in the code here only showNextFallback fills one,
 * creating the LeadBolt network on demand. notifyStart, notifyResume and notifyPause are static
 * and walk the same fixed list of slots, skipping nulls. As the AdHost, an instance keeps its
 * fallback position in a static counter shared by every instance. resetFallback sets that counter
 * to 0, and showNextFallback advances it and looks for a network to place in the given container.
 */
package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;

public final class AdManager implements AdHost {

    /**
     * Compile-time constant. While it is false, the fallback walk in showNextFallback passes over
     * every index.
     */
    private static final boolean debugMode = false;
    private static final boolean testMode = false;
    /**
     * The network slots and their paired int fields are static, so they last for the process and
     * are shared by every caller. A slot stays null until something assigns it, and the int fields
     * start at -1.
     */
    private static AdNetworkOne bannerNetwork = null;

    private static int networkIdC = -1;

    private static AdNetworkTwo interstitialNetwork = null;

    private static int networkIdD = -1;

    private static AdNetworkThree videoNetwork = null;

    private static int networkIdE = -1;

    private static NoOpAdNetworkOne nullNetwork = null;

    private static int networkIdF = -1;

    private static NullAdProvider nativeNetwork = null;

    private static int networkIdG = -1;

    /**
     * Last fallback position used. resetFallback sets it to 0, and each showNextFallback call with
     * a non-null container raises it by exactly one, whether or not a network is found.
     */
    private static int fallbackIndex = 0;
    private static int networkIdH = 0;

    /**
     * The only slot this class fills itself: showNextFallback creates it lazily and then reuses
     * the same instance on later calls.
     */
    private static LeadBoltAdNetwork leadBoltNetwork = null;

    private static int networkIdI = -1;

    private static AdNetworkSix chartboostNetwork = null;

    private static int networkIdJ = -1;

    private static NoOpAdNetworkFour noopNetwork = null;

    private static int networkIdK = -1;

    private static NullAdBanner roNetwork = null;

    private static int networkIdL = -1;

    private static NoOpAdNetworkFive admobNetwork = null;

    private static int networkIdM = -1;

    private static AdNetworkEight adColonyNetwork = null;

    private static int networkIdN = -1;

    private static NoOpAdNetworkThree noopNetworkTwo = null;

    private static int networkIdO = -1;

    private static NoOpAdNetworkTwo noopNetworkThree = null;

    private static int networkIdP = -1;
    private static int networkIdQ = -1;
    private static int networkIdR = -1;
    private static int networkIdS = -1;
    private static int networkIdT = -1;
    private static int networkIdU = -1;
    private static int networkIdV = -1;
    private static int networkIdW = -1;
    private static int networkIdX = -1;
    private static int networkIdY2 = -1;
    private static int networkIdZ = -1;
    private static int networkIdBigA = -1;
    private static int networkIdBigB = -1;
    private static int networkIdBigC = -1;

    private static AdNetworkNine scNetwork = null;

    private static int networkIdBigD = -1;
    private static boolean loaded = false;
    /**
     * Upper bound for the fallback walk. It is Math.max(0, 9) with debugMode false and Math.max(1,
     * 9) with debugMode true, so it is 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(debugMode ? 1 : 0, 9);

    /**
     * Forwards the start event to every non-null network in a fixed order; a network that was
     * never created receives nothing.
     */
    static void notifyStart(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityStart(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityStart(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityStart(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityStart(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStart(activity);
        }
        if (chartboostNetwork != null) {
            chartboostNetwork.onActivityStart(activity);
        }
        if (noopNetwork != null) {
            noopNetwork.onActivityStart(activity);
        }
        if (roNetwork != null) {
            roNetwork.onActivityStart(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onActivityStart(activity);
        }
        if (adColonyNetwork != null) {
            adColonyNetwork.onActivityStart(activity);
        }
        if (noopNetworkTwo != null) {
            noopNetworkTwo.onActivityStart(activity);
        }
        if (noopNetworkThree != null) {
            noopNetworkThree.onActivityStart(activity);
        }
        if (scNetwork != null) {
            scNetwork.onActivityStart(activity);
        }
    }

    static void resetPending() {
        if (bannerNetwork != null) {
            AdNetworkOne network = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            AdNetworkTwo network = interstitialNetwork;
        }
        if (videoNetwork != null) {
            AdNetworkThree network = videoNetwork;
        }
        if (nullNetwork != null) {
            NoOpAdNetworkOne network = nullNetwork;
        }
        if (nativeNetwork != null) {
            NullAdProvider network = nativeNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (chartboostNetwork != null) {
            AdNetworkSix network = chartboostNetwork;
        }
        if (noopNetwork != null) {
            NoOpAdNetworkFour network = noopNetwork;
        }
        if (roNetwork != null) {
            NullAdBanner network = roNetwork;
        }
        if (admobNetwork != null) {
            NoOpAdNetworkFive network = admobNetwork;
        }
        if (adColonyNetwork != null) {
            AdNetworkEight network = adColonyNetwork;
        }
        if (noopNetworkTwo != null) {
            NoOpAdNetworkThree network = noopNetworkTwo;
        }
        if (noopNetworkThree != null) {
            NoOpAdNetworkTwo network = noopNetworkThree;
        }
        if (scNetwork != null) {
            AdNetworkNine network = scNetwork;
        }
    }

    /**
     * Resume counterpart of notifyStart, using the same slot order and also skipping null slots.
     */
    static void notifyResume(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityResume(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityResume(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityResume(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityResume(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResume(activity);
        }
        if (chartboostNetwork != null) {
            chartboostNetwork.onActivityResume(activity);
        }
        if (noopNetwork != null) {
            noopNetwork.onActivityResume(activity);
        }
        if (roNetwork != null) {
            roNetwork.onActivityResume(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onActivityResume(activity);
        }
        if (adColonyNetwork != null) {
            adColonyNetwork.onActivityResume(activity);
        }
        if (noopNetworkTwo != null) {
            noopNetworkTwo.onActivityResume(activity);
        }
        if (noopNetworkThree != null) {
            noopNetworkThree.onActivityResume(activity);
        }
        if (scNetwork != null) {
            scNetwork.onActivityResume(activity);
        }
    }

    static void clearPending() {
        if (bannerNetwork != null) {
            AdNetworkOne network = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            AdNetworkTwo network = interstitialNetwork;
        }
        if (videoNetwork != null) {
            AdNetworkThree network = videoNetwork;
        }
        if (nullNetwork != null) {
            NoOpAdNetworkOne network = nullNetwork;
        }
        if (nativeNetwork != null) {
            NullAdProvider network = nativeNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (chartboostNetwork != null) {
            AdNetworkSix network = chartboostNetwork;
        }
        if (noopNetwork != null) {
            NoOpAdNetworkFour network = noopNetwork;
        }
        if (roNetwork != null) {
            NullAdBanner network = roNetwork;
        }
        if (admobNetwork != null) {
            NoOpAdNetworkFive network = admobNetwork;
        }
        if (adColonyNetwork != null) {
            AdNetworkEight network = adColonyNetwork;
        }
        if (noopNetworkTwo != null) {
            NoOpAdNetworkThree network = noopNetworkTwo;
        }
        if (noopNetworkThree != null) {
            NoOpAdNetworkTwo network = noopNetworkThree;
        }
        if (scNetwork != null) {
            AdNetworkNine network = scNetwork;
        }
    }

    /**
     * Pause counterpart. Slots are read at call time, so a network assigned after the last resume
     * still receives the pause.
     */
    static void notifyPause(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityPause(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityPause(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityPause(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityPause(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPause(activity);
        }
        if (chartboostNetwork != null) {
            chartboostNetwork.onActivityPause(activity);
        }
        if (noopNetwork != null) {
            noopNetwork.onActivityPause(activity);
        }
        if (roNetwork != null) {
            roNetwork.onActivityPause(activity);
        }
        if (admobNetwork != null) {
            admobNetwork.onActivityPause(activity);
        }
        if (adColonyNetwork != null) {
            adColonyNetwork.onActivityPause(activity);
        }
        if (noopNetworkTwo != null) {
            noopNetworkTwo.onActivityPause(activity);
        }
        if (noopNetworkThree != null) {
            noopNetworkThree.onActivityPause(activity);
        }
        if (scNetwork != null) {
            scNetwork.onActivityPause(activity);
        }
    }

    static void onAppExit() {
    }

    /**
     * An instance method over static state, so resetting through any AdManager resets the position
     * for all of them.
     */
    @Override
    public final void resetFallback() {
        fallbackIndex = 0;
    }

    /**
     * Does nothing for a null container. Otherwise it advances fallbackIndex and walks the indices
     * up to maxFallbackIndex looking for a network. If one is found, the network is wired to this
     * host and allowed to set up its view inside the container.
     */
    @Override
    public final void showNextFallback(Activity activity, View adContainer) {
        if (adContainer != null) {

            // The stored counter moves on by one per call; only the local copy is stepped further
            // by the loop below.
            int index = fallbackIndex + 1;
            fallbackIndex = index;
            AdBannerBase adNetwork = null;
            // Walk the remaining fallback slots; only the LeadBolt slot can be chosen
            while (true) {
                // Leaves the loop with no network once the index passes 9. For example, from
                // fallbackIndex 0 the walk starts at index 1.
                if (index > maxFallbackIndex) {
                    adNetwork = null;
                    break;
                }
                // With debugMode false this test is true for every index, so the walk steps 1, 2
                // and onward to 10 and leaves through the bound check with adNetwork null.
                // Reaching the LeadBolt branch needs debugMode true and an index of -1.
                if (!debugMode || index != -1) {
                    index++;
                    continue;
                }
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltAdNetwork();
                }
                adNetwork = leadBoltNetwork;
                break;
            }

            // The chosen network is tagged with this host and the fallback flag before its view is
            // set up.
            if (adNetwork != null) {
                adNetwork.adHost = this;
                adNetwork.fallback = true;
            }

            if (adNetwork != null) {
                // Looks up a view inside the container by the network's ViewStub id. If none
                // is found, the network is not asked to show anything.
                View adView = ViewFinder.findView(adContainer, adNetwork.getViewStubId());
                if (adView != null) {
                    // The boolean that setupView returns is not checked here.
                    adNetwork.setupView(activity, adView);
                }
            }
        }
    }
}
