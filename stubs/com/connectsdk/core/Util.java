// Stand-in for Connect SDK's Util: the SDK hands callbacks to the main thread, so this posts a
// Runnable to the main looper.
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

public final class Util {

    private Util() {
    }

    public static void runOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
