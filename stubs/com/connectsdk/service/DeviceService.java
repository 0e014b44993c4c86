// Stand-in for Connect SDK's DeviceService: a protocol a TV speaks. The app only names it in the
// pairing callback, together with the kind of pairing asked for.
package com.connectsdk.service;

public class DeviceService {

    public enum PairingType {
        NONE,
        FIRST_SCREEN,
        PIN_CODE
    }
}
