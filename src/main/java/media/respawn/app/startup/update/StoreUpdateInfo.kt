package media.respawn.app.startup.update

/** What app stores say about the app's own update, with [sdkInfo] their raw data for driving a flow. */
data class StoreUpdateInfo<T>(
    val sdkInfo: T,
    val availability: StoreUpdateAvailability,
    val installStatus: StoreInstallStatus,
    val versionName: String?,
    val sizeBytes: Long?,
    /** Whether an immediate install is offered. */
    val immediateAllowed: Boolean,
    /** Whether a flexible install is offered. */
    val flexibleAllowed: Boolean,
)
