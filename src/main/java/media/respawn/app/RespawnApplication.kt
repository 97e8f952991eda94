package media.respawn.app

import android.app.Application
import android.content.Context

import media.respawn.app.di.AppContainer
import media.respawn.app.push.createPushChannels

/**
 * The one Application of the app: the one object guaranteed to be alive while the process lives.
 */
class RespawnApplication : Application() {
    /**
     * The application-scoped container. The owner of the container is the application itself, not
     * the screen: the state of the app lives no shorter than its process.
     */
    lateinit var container: AppContainer
        private set

    override fun attachBaseContext(base: Context) {
        // Wrapped before any component exists, so every context derived from the application gets
        // the app language.
        super.attachBaseContext(base.withAppLocale())
    }

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        // The push channels are created before push starts.
        createPushChannels(this)
        container.startPush()
    }
}
