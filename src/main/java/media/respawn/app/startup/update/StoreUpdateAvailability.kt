/*
 * Store-reported availability of the app's update, carried in StoreUpdateInfo.availability.
 */
package media.respawn.app.startup.update

enum class StoreUpdateAvailability {
    None,
    Available,
    InProgress,
}
