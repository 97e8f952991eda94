package media.respawn.shared.push

/** Why a push that came in was not put on the screen. */
enum class PushDropReason {
    NOTIFICATIONS_OFF,
    GUEST,
    UNAUTHORIZED,
    NOT_FOUND,
    OTHER_SESSION,
    READ,

    /** The notification's type is one this build does not know. */
    UNKNOWN_TYPE,
}
