package media.respawn.app.push

import com.google.firebase.FirebaseOptions
import media.respawn.shared.api.models.PushEnvironment
import media.respawn.shared.api.models.PushProvider
import media.respawn.shared.net.ApiEnvironment

/**
 * The push settings of this distribution. The real values are secret and kept out of the
 * source tree; these placeholders stand in for them, all in this one place.
 */
private const val RUSTORE_PROJECT_ID = "rustore-project-id"
private const val FIREBASE_APP_ID = "1:000000000000:android:0000000000000000"
private const val FIREBASE_API_KEY = "firebase-api-key"
private const val FIREBASE_PROJECT_ID = "firebase-project-id"
private const val FIREBASE_SENDER_ID = "000000000000"

/** The push project for [env]: production pushes go to PROD, the test server's to TEST. */
fun pushProjectFor(env: ApiEnvironment): PushProject = PushProject(
    rustoreProjectId = RUSTORE_PROJECT_ID,
    environment = when (env) {
        ApiEnvironment.PRODUCTION -> PushEnvironment.PROD
        ApiEnvironment.TEST -> PushEnvironment.TEST
    },
)

/** The Firebase app the FCM provider runs in. */
val firebaseOptions: FirebaseOptions = FirebaseOptions.Builder()
    .setApplicationId(FIREBASE_APP_ID)
    .setApiKey(FIREBASE_API_KEY)
    .setProjectId(FIREBASE_PROJECT_ID)
    .setGcmSenderId(FIREBASE_SENDER_ID)
    .build()

/** The app's provider for the SDK's provider name; null for one the app does not use. */
fun pushProviderOf(sdkProvider: String): PushProvider? = when (sdkProvider) {
    "rustore" -> PushProvider.RUSTORE
    "firebase" -> PushProvider.FCM
    else -> null
}

/** Whether a failed token deletion only says there was no token to delete. */
fun noTokenToDelete(e: Throwable): Boolean =
    e.message?.contains("no token", ignoreCase = true) == true
