/*
 * Install states a store reports for the app's update, as carried in
 * StoreUpdateInfo.installStatus.
 */
package media.respawn.app.startup.update

enum class StoreInstallStatus {
    Pending,
    Downloading,
    Downloaded,
    Installing,
    Failed,

    None
}
