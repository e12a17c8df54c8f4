/*
 * Wraps Google Mobile Ads banner, interstitial and rewarded video ads behind one object whose
 * state is all static, so every instance shares the same ads, context and handler. The constructor
 * initializes MobileAds, and setup then creates a main-looper Handler and returns a helper whose
 * chained calls (adView, interstitialAd, reward) create each ad and start loading it. Requests to
 * show or hide the banner and to show the interstitial are posted as messages, so the view work
 * runs on the UI thread. Rewarded-video callbacks are passed on to the registered listeners, and a
 * new video is loaded after each one closes; the hosting activity forwards pause, resume and
 * destroy.
 */
package com.quasavo.a10blocks.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quasavo.a10blocks.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdController implements Serializable {
    /**
     * Message codes handled by mHandler; the values 1 to 3 match Constants.Activity's ad codes.
     */
    public static final int SHOW_INTERSTITIAL_AD = 1;
    public static final int SHOW_BANNER_AD = 2;
    public static final int HIDE_BANNER_AD = 3;

    private static AdView mAdView;
    private static InterstitialAd mInterstitialAd;
    private static RewardedVideoAd mRewardedVideoAd;
    private static AdRequest mAdRequest;
    private static Context mContext;
    /**
     * Returned by every builder method so calls can be chained; it exists only after setup has
     * run.
     */
    private static AdControllerBuilder mAdControllerBuilder;
    private static Handler mHandler;
    private static String[] mTestDeviceIds;
    /**
     * Static and never cleared by destroy, so a listener stays registered until
     * unregisterRewardListener removes it.
     */
    private static List<RewardedVideoAdListener> mRewardListenerList = new ArrayList<>();

    public AdController(@NonNull Context context, @NonNull String appId) {
        mContext = context;

        MobileAds.initialize(mContext, appId);
    }

    public void showBannerAd() {
        // Before setup creates mHandler, the request is dropped without any effect.
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = SHOW_BANNER_AD;
            mHandler.sendMessage(message);
        }
    }

    public void hideBannerAd() {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = HIDE_BANNER_AD;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 広告の設定を行う。
     */
    public AdControllerHelper setup(@NonNull MainActivity activity, @NonNull String... testDeviceIds) {
        Logger.v("[SRT]");
        mTestDeviceIds = testDeviceIds;

        mAdControllerBuilder = new AdControllerBuilder();

        Logger.v("[END]");

        // UIスレッドで広告表示を行う。
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                switch(inputMessage.what) {
                    case SHOW_INTERSTITIAL_AD:
                        showInterstitialAd();
                        break;
                    case SHOW_BANNER_AD:
                        showBannerAd();
                        break;
                    case HIDE_BANNER_AD:
                        hideBannerAd();
                        break;
                }
            }

            private void showBannerAd() {
                if (mAdView == null) {
                    return;
                }

                // While the banner is still loading, the request re-queues itself every 100 ms
                // until loading ends or hideBannerAd removes the pending message.
                if (mAdView.isLoading()) {
                    Message message = Message.obtain();
                    message.what = AdController.SHOW_BANNER_AD;
                    mHandler.sendMessageDelayed(message, 100);
                } else {
                    mAdView.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                }
            }

            private void hideBannerAd() {
                // Removing queued show messages first stops a pending retry from showing the
                // banner again after it has been hidden.
                mHandler.removeMessages(SHOW_BANNER_AD);

                if (mAdView == null) {
                    return;
                }
                mAdView.setVisibility(View.GONE);
            }

            private void showInterstitialAd() {
                if (mInterstitialAd == null) {
                    return;
                }

                // If the interstitial has not loaded yet, the request is dropped and not retried.
                if (mInterstitialAd.isLoaded()) {
                    // インタースティシャル広告を表示する
                    mInterstitialAd.show();
                }
            }
        };

        // The builder methods on this helper return the shared mAdControllerBuilder, so a chain
        // started here continues on that object.
        return new AdControllerHelper();
    }

    /**
     * インターステーシャル廣告を表示する。
     */
    public void showInterstitialAd() {
        // Requires setup to have run first, because mHandler is used here without a null check.
        Message message = Message.obtain();
        message.what = SHOW_INTERSTITIAL_AD;
        mHandler.sendMessage(message);
    }

    /**
     * リワード広告を表示する。
     */
    public void showReward() {
        if (isLoadedReward()) {
            // Unlike the banner and interstitial, this is called directly on the caller's thread
            // and not posted to mHandler.
            mRewardedVideoAd.show();
        }
    }

    /**
     * リワード広告が表示可能の場合 true、それ以外は false。
     */
    public boolean isLoadedReward() {
        return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
    }

    /**
     * 広告リソースを解放する。
     */
    public void destroy() {
        // After this call the banner and video references are null, so pause, resume and the show
        // methods skip them until the builder methods create new ones.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(mContext);
            mRewardedVideoAd = null;
        }
        // The interstitial holds this activity: the next one makes its own.
        mInterstitialAd = null;
    }

    /**
     * 広告のレジュームを行う。
     */
    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(mContext);
            // Each resume also asks for a new rewarded video with the last unit ID given to
            // reward; the load is skipped when a video is already loaded.
            mAdControllerBuilder.loadRewardedVideoAd();
        }
    }

    /**
     * 広告のポーズを行う。
     */
    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(mContext);
        }
    }

    public void registerRewardListener(@NonNull RewardedVideoAdListener listener) {
        mRewardListenerList.add(listener);
    }

    public void unregisterRewardListener(@NonNull RewardedVideoAdListener listener) {
        mRewardListenerList.remove(listener);
    }

    /**
     * A distinct type used only for chaining; it adds nothing to AdControllerHelper.
     */
    public static class AdControllerBuilder extends AdControllerHelper {}

    public static class AdControllerHelper implements RewardedVideoAdListener {
        /**
         * Holds the unit ID passed to reward, so reloads after a close or a resume reuse it.
         */
        static String mRewardUnitId = "";

        private AdRequest getAdRequest() {
            // Built on first use and cached in the static field, so every later ad load reuses the
            // same request; setup must have run first so mTestDeviceIds is set.
            if (mAdRequest == null) {
                AdRequest.Builder builder = new AdRequest.Builder();
                // 以下の文字列はデバッグの為に残しておく。（特定端末での実機テスト）
                builder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
                for (String testDeviceId : mTestDeviceIds) {
                    builder.addTestDevice(testDeviceId);
                }
                mAdRequest = builder.build();
            }
            return mAdRequest;
        }

        /**
         * 広告を表示するビューを指定する。
         *
         * @param adResId 広告を表示するビューのリソースID
         */
        public AdControllerBuilder adView(int adResId) {
            Logger.v("[SRT]");
            // The context must be an AppCompatActivity whose layout holds an AdView with this ID;
            // otherwise the cast fails or loadAd is called on null.
            mAdView = ((AppCompatActivity) mContext).findViewById(adResId);
            mAdView.loadAd(getAdRequest());
            Logger.v("[END]");
            return mAdControllerBuilder;
        }

        /**
         * 広告ユニットIDを指定する。
         *
         * @param adUnitId 広告ユニットID
         * @param rootLayout 広告を表示する親レイアウト
         * @param isTop 上部に表示 true、下部に表示 false
         */
        public AdControllerBuilder adView(@NonNull String adUnitId, @NonNull RelativeLayout rootLayout, boolean isTop) {
            Logger.v("[SRT]");
            mAdView = new AdView(mContext);
            mAdView.setAdUnitId(adUnitId);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            // Loading starts before the view is attached to rootLayout below.
            mAdView.loadAd(getAdRequest());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The banner spans the parent's full width and is pinned to its top or bottom edge.
            if (isTop) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            rootLayout.addView(mAdView, params);

            Logger.v("[END]");
            return mAdControllerBuilder;
        }

        /**
         * インターステーシャル広告ユニットIDを指定する。
         */
        public AdControllerBuilder interstitialAd(@NonNull String adUnitId) {
            Logger.v("[SRT]");
            // Only the first call, or the first call after destroy, creates the interstitial, so
            // later calls with another unit ID keep the existing ad. The listener loads the next
            // ad after each close, so one can be ready for the next show.
            if (mInterstitialAd == null) {
                mInterstitialAd = new InterstitialAd(mContext);
                mInterstitialAd.setAdUnitId(adUnitId);
                loadInterstitialAd();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                    }
                });
            }
            Logger.v("[END]");
            return mAdControllerBuilder;
        }

        /**
         * インターステーシャル広告をロードする。
         */
        private void loadInterstitialAd() {
            mInterstitialAd.loadAd(getAdRequest());
        }

        /**
         * リワード広告ユニットIDを指定する。
         */
        public AdControllerBuilder reward(@NonNull String adUnitId) {
            Logger.v("[SRT]");
            // Each call takes the shared rewarded-video instance, makes this helper its listener
            // and starts a load.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            mRewardUnitId = adUnitId;
            loadRewardedVideoAd(adUnitId);
            return mAdControllerBuilder;
        }

        /**
         * ビデオ広告をロードする。
         */
        private void loadRewardedVideoAd(@NonNull String adUnitId) {
            // Skips the load when there is no video instance or one is already loaded.
            if (mRewardedVideoAd != null && !mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.loadAd(adUnitId, getAdRequest());
            }
        }

        /**
         * ビデオ広告をロードする。
         */
        public void loadRewardedVideoAd() {
            loadRewardedVideoAd(mRewardUnitId);
        }

        /**
         * 動画広告を閉じる。
         */
        private void closeRewardedVideoAd() {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy(mContext);
                mRewardedVideoAd = null;
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            // Every callback below passes the event to each registered listener in order of
            // registration, so a listener must not register or unregister while the list is being
            // walked.
            for (RewardedVideoAdListener listener: mRewardListenerList) {
                listener.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            for (RewardedVideoAdListener listener: mRewardListenerList) {
                listener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            for (RewardedVideoAdListener listener: mRewardListenerList) {
                listener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            for (RewardedVideoAdListener listener: mRewardListenerList) {
                listener.onRewardedVideoAdClosed();
            }
            // The reload comes after the listeners are told, so a fresh video is requested each
            // time one closes.
            loadRewardedVideoAd(mRewardUnitId);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            for (RewardedVideoAdListener listener: mRewardListenerList) {
                listener.onRewarded(rewardItem);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            for (RewardedVideoAdListener listener: mRewardListenerList) {
                listener.onRewardedVideoAdLeftApplication();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            for (RewardedVideoAdListener listener: mRewardListenerList) {
                // The error code is passed on unchanged, and no reload is attempted here.
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            for (RewardedVideoAdListener listener: mRewardListenerList) {
                listener.onRewardedVideoCompleted();
            }
        }
    }
}
