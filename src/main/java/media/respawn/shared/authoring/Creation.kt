package media.respawn.shared.authoring

/**
 * What creating a resource came back with, replay included. Callers can branch on
 * [CreationReplay.asCreated].
 */
public data class Creation<T>(val value: T, val replay: CreationReplay)
