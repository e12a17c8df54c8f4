/*
 * Sends numbered messages to the main activity and checks their effects on registered reward
 * listeners and on the banner's visibility. Recorder logs the name of each callback it receives in
 * arrival order, so a test can compare the exact sequence.
 */
package com.quasavo.a10blocks.util;

import static org.junit.Assert.assertEquals;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.quasavo.a10blocks.AppTest;
import com.quasavo.a10blocks.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdControllerTest extends AppTest {

    private static class Recorder implements RewardedVideoAdListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onRewarded(RewardItem item) {
            calls.add("rewarded");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            calls.add("closed");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            calls.add("failed");
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            calls.add("left");
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            calls.add("opened");
        }

        @Override
        public void onRewardedVideoCompleted() {
            calls.add("completed");
        }

        @Override
        public void onRewardedVideoStarted() {
            calls.add("started");
        }
    }

    /**
     * Only what is set on the pooled Message before it goes to the activity's static sendMessage.
     */
    private static void send(int what) {
        Message message = Message.obtain();
        message.what = what;
        MainActivity.sendMessage(message);
    }

    @Test
    public void rewardCallbacksReachEachRegisteredListenerOnly() {
        device.start();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder gone = new Recorder();
        MainActivity.registerRewardListener(first);
        MainActivity.registerRewardListener(gone);
        MainActivity.registerRewardListener(second);
        MainActivity.unregisterRewardListener(gone);

        // Message 4 delivers six callbacks in this order, and one frame lets them run. Both
        // registered recorders see the whole sequence. The unregistered one sees none, which
        // relies on AppTest clearing the listener list between tests.
        send(4);
        device.frames(1);
        List<String> watched = Arrays.asList("opened", "started", "completed", "rewarded", "closed", "loaded");
        assertEquals(watched, first.calls);
        assertEquals(watched, second.calls);
        assertEquals(Arrays.asList(), gone.calls);
    }

    @Test
    public void aBannerHideDropsTheShowsStillPending() {
        device.start();
        // The content view's first child is the layout, and its second child is the banner, the
        // same view JobsTest reaches through the GL view's parent.
        View banner = ((ViewGroup) device.activity.findViewById(android.R.id.content)).getChildAt(0);
        banner = ((ViewGroup) banner).getChildAt(1);

        // With 3 and then 2 queued before one frame, the banner ends GONE. A later 2 on its own
        // makes it VISIBLE.
        send(3);
        send(2);
        device.frames(1);
        assertEquals(View.GONE, banner.getVisibility());
        send(2);
        device.frames(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
