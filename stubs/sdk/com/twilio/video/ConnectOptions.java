// Stand-in for Twilio Video's ConnectOptions (com.twilio:video-android): the access token and the room to join.
package com.twilio.video;

public class ConnectOptions {
    final String accessToken;
    final String roomName;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
    }

    /**
     * The builder takes only the token and the room name; Twilio's builder also takes tracks and
     * more.
     */
    public static class Builder {
        private final String accessToken;
        private String roomName;

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
