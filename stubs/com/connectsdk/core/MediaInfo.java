// Stand-in for Connect SDK's MediaInfo: describes one piece of media sent to the TV (its URL, MIME
// type, title, description and icon), so the TV stand-in can keep what it was last sent.
package com.connectsdk.core;

public class MediaInfo {

    private final String url;
    private final String mimeType;
    private final String title;
    private final String description;
    private final String iconUrl;

    private MediaInfo(Builder builder) {
        this.url = builder.url;
        this.mimeType = builder.mimeType;
        this.title = builder.title;
        this.description = builder.description;
        this.iconUrl = builder.iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {

        private final String url;
        private final String mimeType;
        private String title;
        private String description;
        private String iconUrl;

        public Builder(String url, String mimeType) {
            this.url = url;
            this.mimeType = mimeType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setIcon(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
