/*
 * Wraps one store's update API: info() yields a StoreUpdateInfo whose sdkInfo is the T that
 * startFlow takes, and listen delivers StoreInstallState callbacks.
 */
package media.respawn.app.startup.update

import android.app.Activity

internal interface StoreUpdateSdk<T> {
    val storeName: String

    suspend fun info(): StoreUpdateInfo<out T>

    suspend fun startFlow(info: T, activity: Activity, mode: UpdateMode): Int

    fun listen(onState: (StoreInstallState) -> Unit)

    suspend fun complete()
}
