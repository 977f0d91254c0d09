/*
 * Represents one VoIP call to the Android telecom framework and turns its callbacks into actions
 * on the shared CallKit instance. When telecom asks for incoming-call UI, it posts a full-screen,
 * insistent call notification whose tap target, Answer and Reject actions each open CallActivity
 * with different extras. onSilence reposts that notification without alerting again. Audio route
 * changes go to CallKit's audio helper, and answer, reject and disconnect go to CallKit's current
 * call. The notification is always posted and cancelled under the same tag and id 0, so
 * dismissCallNotifications removes what showIncomingCallNotification posts.
 */
package life.odoc.callkit

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telecom.CallAudioState
import android.telecom.Connection
import android.telecom.TelecomManager
import android.telecom.VideoProfile

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import life.odoc.callkit.Constants.NOTIFICATION_CHANNEL_ID
import life.odoc.callkit.Constants.NOTIFICATION_TAG
import life.odoc.callkit.Constants.PARAM_ANSWER_CALL
import life.odoc.callkit.Constants.PARAM_TAKE_ACTION_ON_CALL
import life.odoc.logger.Log

private const val TAG = "CallKit:CallKitConnection"

class CallKitConnection(
    private val context: Context,
    peerName: String,
    videoState: Int,
) : Connection() {
    init {
        // PROPERTY_SELF_MANAGED only exists from API 26, so older devices get no self-managed
        // property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectionProperties = PROPERTY_SELF_MANAGED
        }
        setCallerDisplayName(peerName, TelecomManager.PRESENTATION_ALLOWED)
        setVideoState(videoState)
        setAudioModeIsVoip(true)
        // A video call advertises mute plus every bidirectional, receive and transmit
        // video-telephony capability; only videoState equal to STATE_AUDIO_ONLY gets mute alone.
        connectionCapabilities = if (videoState != VideoProfile.STATE_AUDIO_ONLY) {
            CAPABILITY_MUTE or
                    CAPABILITY_SUPPORTS_VT_LOCAL_BIDIRECTIONAL or
                    CAPABILITY_SUPPORTS_VT_REMOTE_BIDIRECTIONAL or
                    CAPABILITY_SUPPORTS_VT_LOCAL_RX or
                    CAPABILITY_SUPPORTS_VT_REMOTE_RX or
                    CAPABILITY_SUPPORTS_VT_LOCAL_TX or
                    CAPABILITY_SUPPORTS_VT_REMOTE_TX
        } else {
            CAPABILITY_MUTE
        }
        audioModeIsVoip = true
    }

    override fun onShowIncomingCallUi() {
        Log.debug(TAG, "Showing incoming call UI Notification")
        showIncomingCallNotification(false)
    }

    override fun onSilence() {
        Log.debug(TAG, "Silencing incoming call UI Notification")
        // Reposts under the same tag and id with onlyAlertOnce set, so the new notification
        // replaces the ringing one without sounding again.
        showIncomingCallNotification(true)
    }

    /**
     * Builds three activity PendingIntents that differ only in extras: the content/full-screen one
     * takes no action, Answer sets take-action and answer true, and Reject sets take-action true
     * and answer false.
     */
    private fun showIncomingCallNotification(shouldSilent: Boolean) {
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // newer Android versions require an explicit mutability flag such as FLAG_IMMUTABLE.
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        val fullScreenIntent = buildCallActivityIntent().apply {
            putExtra(PARAM_TAKE_ACTION_ON_CALL, false)
        }

        // Request codes 1, 2 and 4 keep the three PendingIntents apart; the system ignores extras
        // when matching intents, so a shared code with FLAG_UPDATE_CURRENT would give all three
        // the last extras.
        val pIfullScreen = PendingIntent.getActivity(
            context,
            1,
            fullScreenIntent,
            pendingIntentFlags
        )

        val pIflagOpenActivity = buildCallActivityIntent().apply {
            putExtra(PARAM_TAKE_ACTION_ON_CALL, true)
            putExtra(PARAM_ANSWER_CALL, true)
        }
        val pIAnswer = PendingIntent.getActivity(
            context,
            2,
            pIflagOpenActivity,
            pendingIntentFlags
        )

        val pIflagCallReject = buildCallActivityIntent().apply {
            putExtra(PARAM_TAKE_ACTION_ON_CALL, true)
            putExtra(PARAM_ANSWER_CALL, false)
        }
        val pIReject = PendingIntent.getActivity(
            context,
            4,
            pIflagCallReject,
            pendingIntentFlags
        )

        val notificationBuilder = NotificationCompat.Builder(
            context,
            NOTIFICATION_CHANNEL_ID
        ).apply {
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_MAX)
            setCategory(NotificationCompat.CATEGORY_CALL)
            setOnlyAlertOnce(shouldSilent)
            setContentIntent(pIfullScreen)
            // The same PendingIntent is both tap target and full-screen intent, so either opens
            // CallActivity without acting on the call.
            setFullScreenIntent(pIfullScreen, true)
            setSmallIcon(context.applicationInfo.icon)
            setContentTitle("Incoming Carelink Call")
            // callerDisplayName is the peerName set in init.
            setContentText("Dr.$callerDisplayName is calling")
        }

        notificationBuilder.addAction(
            NotificationCompat.Action.Builder(
                R.drawable.ic_notification_call_answer,
                "Answer",
                pIAnswer
            ).build()

        )

        notificationBuilder.addAction(
            NotificationCompat.Action.Builder(
                R.drawable.ic_notification_call_reject,
                "Reject",
                pIReject
            ).build()
        )

        val incomingCallNotification: Notification = notificationBuilder.build().apply {
            // FLAG_INSISTENT makes the alert sound repeat instead of playing once.
            flags = flags.or(Notification.FLAG_INSISTENT)
        }

        val notificationManager = NotificationManagerCompat.from(context)
        val permissionCheckResult = ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        )
        // Without POST_NOTIFICATIONS the method logs and returns, so no incoming-call UI appears
        // at all.
        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
            Log.warning(TAG, "Failed to show call notification")
            return
        }
        notificationManager.notify(
            NOTIFICATION_TAG,
            0,
            incomingCallNotification
        )
    }

    /**
     * Each call returns a new Intent so extras put on one never show up on the others; NEW_TASK is
     * needed to start an activity from a non-activity context.
     */
    private fun buildCallActivityIntent() = Intent(Intent.ACTION_MAIN, null).apply {
        flags = Intent.FLAG_ACTIVITY_NO_USER_ACTION or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        setClass(context, CallActivity::class.java)
    }

    /**
     * Uses the same tag and id 0 passed to notify; a different pair would not match the posted
     * call notification.
     */
    fun dismissCallNotifications() {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.cancel(
            NOTIFICATION_TAG,
            0
        )
    }

    override fun onCallAudioStateChanged(state: CallAudioState?) {
        Log.debug(TAG, "Call audio state changed: $state")
        // A null state is ignored. Bluetooth is tested first, then wired headset, then speaker, so
        // the earliest match wins; an earpiece route matches none and gives 0.
        state?.let {
            // Maps the telecom audio route to the audio helper's output id
            val routeId = when {
                (state.route and CallAudioState.ROUTE_BLUETOOTH) != 0 -> 4
                (state.route and CallAudioState.ROUTE_WIRED_HEADSET) != 0 -> 2
                (state.route and CallAudioState.ROUTE_SPEAKER) != 0 -> 1
                else -> 0
            }
            CallKit.getInstance().audioHelper.applyAudioOutput(routeId)
        }
    }

    override fun onAnswer(videoState: Int) {
        // Answer, reject and disconnect each act on CallKit's currentCall, calling accept, busy
        // and hangup respectively.
        CallKit.getInstance().currentCall.accept()
        Log.debug(TAG, "Call Answered. VideoState: $videoState")
    }

    override fun onReject() {
        CallKit.getInstance().currentCall.busy()
        Log.debug(TAG, "Call Rejected.")
    }

    override fun onDisconnect() {
        CallKit.getInstance().currentCall.hangup()
        // Clears any ringback request once the call is hung up; onAbort clears it too but does not
        // hang up.
        isRingbackRequested = false
        Log.debug(TAG, "Call disconnected due to system request.")
    }

    override fun onStateChanged(state: Int) {
        Log.debug(TAG, "Call State Changed: $state")
    }

    override fun onCallEvent(event: String?, extras: Bundle?) {
        Log.debug(TAG, "Call Event: $event. extras: ${extras?.toString()}")
    }

    override fun onAbort() {
        isRingbackRequested = false
        Log.debug(TAG, "Call Aborted.")
    }
}
