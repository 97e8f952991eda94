package media.respawn.app.ui.components

/**
 * Marker for design-system component previews.
 */
annotation class ComponentPreviews
