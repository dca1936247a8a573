package system.security;

import android.app.Activity;

/**
 * Stand-in for an unknown outside library that the activities call first in onCreate: it does
 * nothing, so the app's own code runs on.
 */
public class Dialogue {

    public static void SoundEnable(Activity activity) {
    }
}
