/*
 * Before each test, resets the app's static state, runs the application's startup again, and
 * builds a Device whose printed output lands in a buffer. Subclasses share that buffer, the
 * device, and the last music player created. Four reflection helpers read and write private fields
 * by name, either static or on one object.
 */
package com.quasavo.a10blocks;

import android.media.MediaPlayer;

import com.quasavo.a10blocks.game.A10BlocksController;
import com.quasavo.a10blocks.util.AdController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import hotchemi.android.rate.AppRate;

/**
 * Runs the app on the device stand-in as a fresh process would: Robolectric keeps one class loader
 * for many tests, so the app's singletons are made anew before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLUtils.class)
public abstract class AppTest {
    /**
     * Everything the device prints collects here, and printed() returns it as one string, so an
     * assertion searches all output of the test so far.
     */
    protected final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected Device device;
    /** The music player the app made last. */
    protected MediaPlayer music;

    @Before
    public void freshProcess() throws Exception {
        // The controller's instance is cleared. Each of the three screens instead gets a newly
        // built object, made through its no-argument constructor whatever that constructor's
        // access.
        setStatic(A10BlocksController.class, "mInstance", null);
        for (String screen : new String[]{"A10BlocksTitle", "A10BlocksLevel", "A10BlocksSinglePlay"}) {
            Constructor<?> constructor = Class.forName("com.quasavo.a10blocks.game." + screen).getDeclaredConstructor();
            constructor.setAccessible(true);
            setStatic(constructor.getDeclaringClass(), "mInstance", constructor.newInstance());
        }
        // Ad state is static as well. The interstitial is dropped and the reward listener list is
        // emptied, so a listener registered in one test cannot receive callbacks in the next.
        setStatic(AdController.class, "mInterstitialAd", null);
        ((List<?>) getStatic(AdController.class, "mRewardListenerList")).clear();
        // The rate library keeps the context it was first given: the application runs again.
        setStatic(AppRate.class, "singleton", null);
        // onCreate runs only after every reset above, so it sets up against the cleared statics.
        RuntimeEnvironment.getApplication().onCreate();
        // Each MediaPlayer created from here on overwrites music, so after a screen swaps its
        // music the field holds the newest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        // The stream flushes on every println, so output reaches the buffer without an explicit
        // flush.
        device = new Device(new PrintStream(output, true));
    }

    protected String printed() {
        return output.toString();
    }

    /**
     * getDeclaredField finds only fields declared on the given class itself, not inherited ones.
     * Passing null as the target reads the static value.
     */
    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Looks the field up on the object's runtime class, so a field declared in a superclass of
     * that class is not found. set below has the same limit.
     */
    protected static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    protected static void set(Object object, String name, Object value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }
}
