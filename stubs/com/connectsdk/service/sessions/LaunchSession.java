// Stand-in for Connect SDK's LaunchSession: one launch of media on a TV, holding the MediaInfo it
// launched, so the TV can tell whether a close is for the session it is showing.
package com.connectsdk.service.sessions;

import com.connectsdk.core.MediaInfo;

public class LaunchSession {

    private final MediaInfo mediaInfo;

    public LaunchSession(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
