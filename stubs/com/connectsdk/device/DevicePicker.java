// Stand-in for Connect SDK's DevicePicker: the app only constructs one (it lists devices in its own
// dialog), so this has nothing but the constructor.
package com.connectsdk.device;

import android.app.Activity;

public class DevicePicker {

    public DevicePicker(Activity activity) {
    }
}
