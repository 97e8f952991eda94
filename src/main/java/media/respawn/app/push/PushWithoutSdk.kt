package media.respawn.app.push

import android.app.Service
import android.util.Log
import media.respawn.app.RespawnApplication
import media.respawn.shared.api.models.PushProvider

/** Whether the push SDK is set up in this process, so the services may hand it their callbacks. */
fun pushSdkReady(): Boolean = PushSdkProcess.ready

/** A token that came before the SDK was ready goes to the app's push gate directly. */
fun tokenWithoutSdk(service: Service, provider: PushProvider, token: String) {
    (service.application as RespawnApplication).container.onPushTokenWithoutSdk(provider, token)
}

/** What came before the SDK was ready, other than a token, is dropped with a log line. */
fun dropWithoutSdk(service: Service, what: String) {
    Log.w("RespawnPush", "push: ${service.javaClass.simpleName} dropped $what; the push SDK is not ready")
}
