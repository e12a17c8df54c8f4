// Stand-in for the phone, started from the command line: reads one command a line from standard
// input and plays it on the app (see the README for the commands).
package com.quasavo.a10blocks;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLUtils.class)
public class DeviceRun {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(DeviceRun.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        // GLSurfaceView's own thread never ends, so the run ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device device = new Device(System.out);
        device.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "tap":
                    device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                    break;
                case "swipe":
                    device.swipe(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                            Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    break;
                case "frames":
                    device.frames(Integer.parseInt(w[1]));
                    break;
                case "shot":
                    // A relative name is taken from the folder the run was started in.
                    File file = new File(w[1]);
                    device.shot(file.isAbsolute() ? file : new File(System.getProperty("device.caller.dir", ""), w[1]));
                    break;
                case "pause":
                    device.pause();
                    break;
                case "resume":
                    device.resume();
                    break;
                case "answer":
                    device.answer(w[1].equals("ok") ? w[2] : null);
                    break;
                case "":
                    break;
                default:
                    System.out.println("unknown command: " + line);
                    break;
            }
        }
        device.destroy();
    }
}
