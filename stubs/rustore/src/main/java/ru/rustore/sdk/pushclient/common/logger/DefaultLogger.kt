// Local stand-in for the RuStore push client's ru.rustore.sdk.pushclient.common.logger.DefaultLogger,
// written from its caller: the app's media/respawn/app/push/UniversalPushSdk.kt, DefaultLogger("RespawnPush").
// Not the SDK.
package ru.rustore.sdk.pushclient.common.logger

import android.util.Log

/** Writes to the Android log under [tag]. */
class DefaultLogger(private val tag: String) : Logger {
    override fun debug(message: String, throwable: Throwable?) {
        Log.d(tag, message, throwable)
    }

    override fun info(message: String, throwable: Throwable?) {
        Log.i(tag, message, throwable)
    }

    override fun warn(message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }

    override fun error(message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
