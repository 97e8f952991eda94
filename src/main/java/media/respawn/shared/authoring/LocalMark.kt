package media.respawn.shared.authoring

/**
 * The device-local overlay marks that combine with a fetch state into one display state.
 */
public enum class LocalMark {
    /**
     * Declaration order fixes each constant's ordinal and compareTo result.
     */
    NotCreated,

    Unsent,

    Conflict,

    Gone,

    Refused,

    Deleting,
}
