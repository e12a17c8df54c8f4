package com.quasavo.a10blocks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 音楽や効果音の playを提供する管理者
 */
public class MusicLibrary {

    /** 効果音を提供するためのやつ API:21未満 or 以上で変わるぞ */
    private SoundPool mSoundPool;
    /** 音情報のマップ key は resID */
    private Map<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();
    /** 再生中の音楽の Map key は resID */
    private Map<Integer, Integer> mSoundPoolPlayMap = new HashMap<Integer, Integer>();
    /** 単音のプレイヤ. */
    private MediaPlayer mPlayer = null;
    /** シングルトンなインスタンス. */
    static final MusicLibrary mInstanse = new MusicLibrary();

    private float mVolume = 1;
    private float mMusicVolume = 1;

    /**
     * シングルトンのインスタンスを返します.
     * @return シングルトンなインスタンス
     */
    public static MusicLibrary getInstanse() {
        return mInstanse;
    }

    /**
     * 曲を準備する. 最初に呼んでね.
     * @param inContext
     * @param inSoundPoolId 効果音の配列
     */
    public void setup(Context inContext, final int inSoundPoolId[]) {
        // A pool from an earlier setup is let go with its samples.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        // SoundPool.Builder and AudioAttributes exist only from API 21. Older devices use the
        // constructor on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // One stream per registered effect, so every effect can sound at the same time.
            mSoundPool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(inSoundPoolId.length).build();
        } else {
            mSoundPool = new SoundPool(inSoundPoolId.length, AudioManager.STREAM_MUSIC, 0);
        }

        for (int resID : inSoundPoolId) {
            // Maps resource ID to SoundPool sample ID, which play and unload look up. Loading is
            // asynchronous, so playing right after setup may not sound.
            mSoundPoolMap.put(resID, mSoundPool.load(inContext, resID, 1));
        }
        // Stream IDs from an earlier pool mean nothing to the new one.
        mSoundPoolPlayMap.clear();

        // ミュートの判定
        setMuteState(inContext);
    }

    /**
     * ミュートのステートを変更
     * @param inContext
     */
    public void setMuteState(Context inContext) {
        // Mute is all or nothing. It overwrites any volume set earlier through setSEVolume or
        // setMusicVolume.
        if (getSoundMute(inContext)) {
            // ミュートにしている場合
            mVolume = 0;
            mMusicVolume = 0;
        } else {
            mVolume = 1;
            mMusicVolume = 1;
        }
    }

    /**
     * 効果音のボリュームを設定
     * @param inVol 音量で 1 が 100か
     */
    public void setSEVolume(float inVol) {
        // Applies only to effects played after this call. Streams already playing keep their
        // volume.
        mVolume = inVol;
    }

    /**
     * 効果音を再生する.
     * @param inSeResID 効果音のリソースID
     * @param inLoop 繰り返し回数
     * @param inSpeed 再生スピード 0.5-2.0の範囲 1 が 100%
     */
    public void playSE(int inSeResID, int inLoop, float inSpeed) {
        int priority = 0;
        Integer soundId = mSoundPoolMap.get(inSeResID);
        if( soundId != null ){
            // Both channels get the same volume. Unknown resource IDs are ignored.
            // Only the latest stream per effect is remembered, so stop, pause and resume reach
            // that stream alone.
            mSoundPoolPlayMap.put(inSeResID,
                    mSoundPool.play(soundId, mVolume, mVolume, priority, inLoop, inSpeed));
        }
    }

    /**
     * 音を停止する.
     * @param inSeResID 効果音のリソースID
     */
    public void stopSE(int inSeResID){
        Integer streamId = mSoundPoolPlayMap.get(inSeResID);
        if( streamId == null ){
            // 再生中の音がない時は何もしない
        }else {
            mSoundPoolPlayMap.remove(inSeResID);
            mSoundPool.pause(streamId);
            // 完全停止すると 途中から再生ができなくなるが...
            mSoundPool.stop(streamId);
        }
    }

    /**
     * 音を一時停止する.
     * @param inSeResID 効果音のリソースID
     */
    public void pauseSE(int inSeResID){
        Integer streamId = mSoundPoolPlayMap.get(inSeResID);
        if( streamId == null ) {
            // 再生中の音がない時は無視する.
        } else {
            mSoundPool.pause(streamId);
        }
    }

    /**
     * 一時停止状態から再開をする.
     * @param inSeResID 効果音のリソースID
     */
    public void resumeSE(int inSeResID){
        Integer streamId = mSoundPoolPlayMap.get(inSeResID);
        if( streamId == null ) {
            // 再生中の音がない時は無視する.
        } else {
            mSoundPool.resume(streamId);
        }
    }

    /**
     * 音楽を生成する.
     * @param inContext 無いようコンテキスト.
     */
    public void playMusic(Context inContext, int inResId) {
        // A track still playing stops first, so only one plays.
        stopMusic();
        mPlayer = MediaPlayer.create(inContext, inResId);
        mPlayer.setLooping(true);
        // Volume is read once here. A later setMusicVolume does not change a player that has
        // already started.
        mPlayer.setVolume(mMusicVolume, mMusicVolume);
        mPlayer.start();
    }

    /**
     * 音楽の音量
     * @param inVol 音楽の音量は 1 が最大
     */
    public void setMusicVolume(float inVol) {
        mMusicVolume = inVol;
    }

    /**
     * 音楽を停止する.
     */
    public void stopMusic() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 音楽をポーズする.
     */
    public void pauseMusic() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * ポーズしている音楽を再開する.
     * TODO: 一時停止とかを作る場合、stop の記載全部見てあげる必要がある.
     */
    public void playMusic() {
        // Restarts the current player after pauseMusic. After stopMusic the player is null and
        // nothing happens.
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * 終了時に呼んで、音を未ロードにする.
     */
    @Override
    public void finalize(){
        // Remembered streams are stopped before their samples are unloaded.
        for (Integer resId : new ArrayList<>(mSoundPoolPlayMap.keySet())) {
            stopSE(resId);
        }
        mSoundPoolPlayMap.clear();

        for (Integer key : mSoundPoolMap.keySet()) {
            mSoundPool.unload(mSoundPoolMap.get(key));
        }
        mSoundPoolMap.clear();
    }

    /**
     * 音声のミュート設定を取得する.
     * @param inContext アクティビティーのコンテキスト
     * @return ミュートなら True
     */
    private boolean getSoundMute(Context inContext) {
        // Keys must match wherever the mute flag is written. A missing key means not muted.
        final String KEY = "SoudMute";
        final String NAME = "10BlocksInformation";

        SharedPreferences pref =
                inContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        return pref.getBoolean(KEY, false);
    }
}
