// Stand-in for Twilio Video's RemoteParticipant (com.twilio:video-android): another participant of the room as
// this side sees it. Each track it publishes is announced once and subscribed at once; enabling or disabling it
// is reported to the listener.
package com.twilio.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RemoteParticipant {
    final LocalParticipant source;
    private Listener listener;
    private final Map<LocalTrack, Object> publications = new HashMap<>();

    RemoteParticipant(LocalParticipant source) {
        this.source = source;
    }

    public String getIdentity() {
        return source.identity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void announceAll() {
        for (LocalTrack track : new ArrayList<>(source.published)) announce(track);
    }

    /**
     * Publish and subscribe are reported together, and only to a listener set at that moment.
     * Unlike Twilio's service, subscribing here never waits and never fails. This stub never makes
     * any unpublish, unsubscribe, subscription-failed or data-track callback.
     */
    void announce(LocalTrack track) {
        if (publications.containsKey(track)) return;
        if (track instanceof LocalVideoTrack) {
            RemoteVideoTrackPublication publication = new RemoteVideoTrackPublication();
            publications.put(track, publication);
            if (listener != null) {
                listener.onVideoTrackPublished(this, publication);
                listener.onVideoTrackSubscribed(this, publication, publication.getRemoteVideoTrack());
            }
        } else {
            RemoteAudioTrackPublication publication = new RemoteAudioTrackPublication();
            publications.put(track, publication);
            if (listener != null) {
                listener.onAudioTrackPublished(this, publication);
                listener.onAudioTrackSubscribed(this, publication, publication.track);
            }
        }
    }

    void enabledChanged(LocalTrack track) {
        Object publication = publications.get(track);
        if (publication == null || listener == null) return;
        if (publication instanceof RemoteVideoTrackPublication) {
            RemoteVideoTrackPublication video = (RemoteVideoTrackPublication) publication;
            if (track.isEnabled()) listener.onVideoTrackEnabled(this, video);
            else listener.onVideoTrackDisabled(this, video);
        } else {
            RemoteAudioTrackPublication audio = (RemoteAudioTrackPublication) publication;
            if (track.isEnabled()) listener.onAudioTrackEnabled(this, audio);
            else listener.onAudioTrackDisabled(this, audio);
        }
    }

    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant participant, RemoteAudioTrackPublication publication);

        void onAudioTrackUnpublished(RemoteParticipant participant, RemoteAudioTrackPublication publication);

        void onAudioTrackSubscribed(RemoteParticipant participant, RemoteAudioTrackPublication publication, RemoteAudioTrack track);

        void onAudioTrackSubscriptionFailed(RemoteParticipant participant, RemoteAudioTrackPublication publication, TwilioException e);

        void onAudioTrackUnsubscribed(RemoteParticipant participant, RemoteAudioTrackPublication publication, RemoteAudioTrack track);

        void onVideoTrackPublished(RemoteParticipant participant, RemoteVideoTrackPublication publication);

        void onVideoTrackUnpublished(RemoteParticipant participant, RemoteVideoTrackPublication publication);

        void onVideoTrackSubscribed(RemoteParticipant participant, RemoteVideoTrackPublication publication, RemoteVideoTrack track);

        void onVideoTrackSubscriptionFailed(RemoteParticipant participant, RemoteVideoTrackPublication publication, TwilioException e);

        void onVideoTrackUnsubscribed(RemoteParticipant participant, RemoteVideoTrackPublication publication, RemoteVideoTrack track);

        void onDataTrackPublished(RemoteParticipant participant, RemoteDataTrackPublication publication);

        void onDataTrackUnpublished(RemoteParticipant participant, RemoteDataTrackPublication publication);

        void onDataTrackSubscribed(RemoteParticipant participant, RemoteDataTrackPublication publication, RemoteDataTrack track);

        void onDataTrackSubscriptionFailed(RemoteParticipant participant, RemoteDataTrackPublication publication, TwilioException e);

        void onDataTrackUnsubscribed(RemoteParticipant participant, RemoteDataTrackPublication publication, RemoteDataTrack track);

        void onAudioTrackEnabled(RemoteParticipant participant, RemoteAudioTrackPublication publication);

        void onAudioTrackDisabled(RemoteParticipant participant, RemoteAudioTrackPublication publication);

        void onVideoTrackEnabled(RemoteParticipant participant, RemoteVideoTrackPublication publication);

        void onVideoTrackDisabled(RemoteParticipant participant, RemoteVideoTrackPublication publication);
    }
}
