// Stand-in for Connect SDK's ServiceCommandError: an error a device or discovery reports, carrying
// only its message.
package com.connectsdk.service.command;

public class ServiceCommandError {

    private final String message;

    public ServiceCommandError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
