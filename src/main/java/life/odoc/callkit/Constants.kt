/*
 * Holds the shared notification channel and tag plus the keys under which call data travels in
 * extras bundles and CallActivity intents.
 */
package life.odoc.callkit

object Constants {
    const val NOTIFICATION_CHANNEL_ID = "odoc_call"
    const val NOTIFICATION_TAG = "life.odoc.callkit"
    const val PARAM_EVENT_ID = "event_id"
    const val PARAM_USER_ID = "user_id"
    const val PARAM_TO_ID = "to_id"
    const val PARAM_ROOM_ID = "room_id"
    const val PARAM_TYPE = "type"
    const val PARAM_ROOM = "room"
    const val PARAM_UUID = "uuid"
    const val PARAM_NAME = "name"
    const val PARAM_IS_VIDEO = "isvideo"
    const val PARAM_PEER_NAME = "peer_name"
    const val PARAM_USER_TYPE = "user_type"
    const val PARAM_DEVICE_TYPE = "device_type"
    /**
     * Set on the CallActivity intents built by CallKitConnection: whether a notification button
     * was used, and whether it was Answer.
     */
    const val PARAM_TAKE_ACTION_ON_CALL = "take_action_on_call"
    const val PARAM_ANSWER_CALL = "answer_call"
}
