/*
 * Creates the telecom connection for calls placed or reported through the platform, reading call
 * parameters from request extras under the keys in Constants. For each direction it builds a
 * CallKitConnection, registers it with the CallKit singleton through setConnection, and only then
 * calls the matching initialize method, so CallKit already holds the connection when the call is
 * set up. A failure to create either connection is logged; an outgoing failure also shows a short
 * toast.
 */
package life.odoc.callkit

import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telecom.VideoProfile.STATE_AUDIO_ONLY
import android.widget.Toast

import life.odoc.callkit.Constants.PARAM_IS_VIDEO
import life.odoc.callkit.Constants.PARAM_NAME
import life.odoc.callkit.Constants.PARAM_PEER_NAME
import life.odoc.callkit.Constants.PARAM_ROOM
import life.odoc.callkit.Constants.PARAM_ROOM_ID
import life.odoc.callkit.Constants.PARAM_TO_ID
import life.odoc.callkit.Constants.PARAM_USER_ID
import life.odoc.callkit.Constants.PARAM_UUID
import life.odoc.logger.Log

private const val TAG = "CallKit:CallKitConnectionService"

class CallKitConnectionService : ConnectionService() {
    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle,
        request: ConnectionRequest
    ): Connection {
        val extras = request.extras

        // Bundle.getInt gives 0 and getString gives null for a missing key, so only a missing peer
        // name fails here, by throwing at the !! assertion.
        val userId = extras.getInt(PARAM_USER_ID)
        val toId = extras.getInt(PARAM_TO_ID)
        val roomId = extras.getInt(PARAM_ROOM_ID)
        val room = extras.getString(PARAM_ROOM)
        val uuid = extras.getString(PARAM_UUID)
        val name = extras.getString(PARAM_NAME)
        val peerName = extras.getString(PARAM_PEER_NAME)!!

        val connection = CallKitConnection(
            applicationContext,
            peerName,
            request.videoState
        )

        CallKit.getInstance().setConnection(connection)

        // Outgoing video is taken from the request's videoState: any value other than
        // STATE_AUDIO_ONLY counts as video.
        CallKit.getInstance().initializeOutgoingCall(
            userId,
            toId,
            room,
            name,
            roomId,
            request.videoState != STATE_AUDIO_ONLY,
            uuid,
            peerName
        )

        Log.debug(TAG, "Outgoing call placed successfully")

        return connection
    }

    override fun onCreateOutgoingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ) {
        Log.warning(
            TAG,
            "Error placing outgoing call",
            Exception("Failed to create a call")
        )
        Toast.makeText(
            applicationContext,
            R.string.msg_initiating_call_failed,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onCreateIncomingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection {
        // Incoming call data sits in the nested EXTRA_INCOMING_CALL_EXTRAS bundle supplied when
        // the incoming call was added; both the request and that bundle are asserted non-null.
        val extras = request!!.extras
            .getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS)!!

        val userId = extras.getInt(PARAM_USER_ID)
        val roomId = extras.getInt(PARAM_ROOM_ID)
        val room = extras.getString(PARAM_ROOM)
        val uuid = extras.getString(PARAM_UUID)
        val peerName = extras.getString(PARAM_PEER_NAME)!!
        // Here the video flag comes from the extras with default false, while the connection's
        // video capabilities still come from request.videoState.
        val isVideo = extras.getBoolean(PARAM_IS_VIDEO, false)

        val connection = CallKitConnection(
            applicationContext,
            peerName,
            request.videoState
        )

        CallKit.getInstance().setConnection(connection)

        CallKit.getInstance().initializeIncomingCall(
            userId,
            room,
            roomId,
            isVideo,
            peerName,
            uuid,
            false,
            true
        )

        Log.debug(TAG, "Incoming call reported successfully")

        return connection
    }

    override fun onCreateIncomingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ) {
        Log.warning(
            TAG,
            "Error reporting incoming call",
            Exception("Failed to create a call")
        )
    }
}
