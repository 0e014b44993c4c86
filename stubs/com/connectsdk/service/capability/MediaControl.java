// Stand-in for Connect SDK's MediaControl: the play, pause, seek and stop commands for the media
// a TV is showing. Each listener may be null.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl {

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);
}
