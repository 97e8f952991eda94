// Local stand-in for the RuStore push client's logger type (ru.rustore.sdk.pushclient.common.logger),
// the parameter type of the stand-in RuStorePushProvider, which the app builds with a DefaultLogger
// (media/respawn/app/push/UniversalPushSdk.kt). Not the SDK.
package ru.rustore.sdk.pushclient.common.logger

/** Where the push SDK writes its log lines. */
interface Logger {
    fun debug(message: String, throwable: Throwable? = null)

    fun info(message: String, throwable: Throwable? = null)

    fun warn(message: String, throwable: Throwable? = null)

    fun error(message: String, throwable: Throwable? = null)
}
