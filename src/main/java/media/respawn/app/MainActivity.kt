package media.respawn.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.channels.Channel
import media.respawn.app.di.AppContainer
import media.respawn.app.navigation.AppLink
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.AuthoringEnvironment
import media.respawn.app.navigation.LinkUrl
import media.respawn.app.navigation.LocalSiteLinks
import media.respawn.app.navigation.SiteLinkEnvironment
import media.respawn.app.navigation.openSitePageInBrowser
import media.respawn.app.navigation.trackArticleOpenings
import media.respawn.app.push.PushTap
import media.respawn.app.ui.RespawnApp
import media.respawn.app.ui.account.AccountEnvironment
import media.respawn.app.ui.openNotificationTarget
import media.respawn.app.ui.rememberAppNavigator
import media.respawn.app.ui.startup.StartupGate
import media.respawn.app.ui.startup.UpdateSheet
import media.respawn.app.ui.startup.UpdateSheetActions
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.DistributionChannel
import media.respawn.shared.analytics.ArticleOpenSource

/**
 * The one activity: the startup gate, then the app's tabs. Links and push taps that reach it are
 * held until the app is ready and its navigator exists.
 */
class MainActivity : ComponentActivity() {
    private val container: AppContainer
        get() = (application as RespawnApplication).container

    /** Intents not yet opened: they wait for the navigator of the ready app. */
    private val pending = Channel<Intent>(Channel.UNLIMITED)

    /** Site pages the app does not open itself go to a browser tab. */
    private val openInBrowser: (String) -> Unit = { url -> openSitePageInBrowser(Uri.parse(url)) }

    override fun attachBaseContext(newBase: Context) {
        // The activity's context does not inherit the application's locale override.
        super.attachBaseContext(newBase.withAppLocale())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scaffolds use zero insets; each screen pads itself.
        enableEdgeToEdge()
        // A recreated activity has already opened the intent it was started with.
        if (savedInstanceState == null) pending.trySend(intent)
        val channel = DistributionChannel.fromId(BuildConfig.CHANNEL)
        setContent {
            // Until the settings are read once, only the window background shows.
            val settings = container.settings.collectAsStateWithLifecycle().value ?: return@setContent
            RespawnTheme(settings.themeMode, settings.proseSize) {
                val state by container.startup.state.collectAsStateWithLifecycle()
                val step by container.updates.requiredStep.collectAsStateWithLifecycle()
                val progress by container.updates.progress.collectAsStateWithLifecycle()
                StartupGate(
                    state = state,
                    channel = channel,
                    updateStep = step,
                    updateProgress = progress,
                    onRetry = container.startup::retry,
                    onUpdate = { container.updates.onRequiredUpdate(this) { url -> openInBrowser(url) } },
                    onLeave = ::finish,
                ) { config ->
                    val navigator = rememberAppNavigator()
                    val online by container.network.online.collectAsStateWithLifecycle()
                    CompositionLocalProvider(LocalSiteLinks provides SiteLinkEnvironment(container.siteLinks, openInBrowser)) {
                        RespawnApp(
                            navigator = navigator,
                            offline = !online,
                            account = AccountEnvironment(
                                container.auth,
                                container.oauth,
                                config.signInMethods,
                                config.legal,
                                container.ownProfile,
                                container.accountDeletion,
                            ),
                            reader = container.reader,
                            notifications = container.notifications,
                            authoring = AuthoringEnvironment(
                                container.postEditor,
                                container.testEditor,
                                container.publish,
                                container.works,
                                container.accountDrafts,
                            ),
                        )
                    }
                    LaunchedEffect(navigator) { trackArticleOpenings(navigator, container.screenAnalytics) }
                    LaunchedEffect(navigator) {
                        for (intent in pending) open(intent, navigator)
                    }
                    val sheet by container.updates.softSheet.collectAsStateWithLifecycle()
                    sheet?.let {
                        UpdateSheet(
                            it,
                            channel,
                            UpdateSheetActions(
                                offerShown = container.updates::offerShown,
                                accept = { container.updates.acceptOffer(this) },
                                install = { container.updates.install(this) },
                                retry = { container.updates.retry(this) },
                                openPage = { openInBrowser(container.updates.pageUrl) },
                                dismiss = container.updates::dismissSheet,
                            ),
                        )
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        pending.trySend(intent)
    }

    override fun onResume() {
        super.onResume()
        // Continues an install after the permission grant or a deferred confirmation.
        container.updates.onResume(this)
    }

    /** Opens a push tap or an https link; the launcher's and the tray summary's intents open nothing more. */
    private fun open(intent: Intent, navigator: AppNavigator) {
        val tap = PushTap.from(intent)
        if (tap != null) {
            // Marks the notification read before its target opens.
            container.pushTaps.onTap(tap)
            openNotificationTarget(tap.target, navigator, ArticleOpenSource.Push, openInBrowser)
            return
        }
        if (intent.action != Intent.ACTION_VIEW) return
        val uri = intent.data ?: return
        val url = LinkUrl(uri.scheme, uri.host, uri.port, uri.encodedPath, uri.encodedFragment)
        when (val link = container.appLinks.parse(url)) {
            is AppLink.Opening -> link.openIn(navigator)
            is AppLink.OAuthCallback -> container.receiveOAuthCallback(link.fragment) {
                Toast.makeText(this, R.string.oauth_callback_lost, Toast.LENGTH_LONG).show()
            }
            is AppLink.Broken -> Toast.makeText(this, R.string.app_link_broken, Toast.LENGTH_LONG).show()
            // Not a page the app opens: the browser shows it.
            null -> openSitePageInBrowser(uri)
        }
    }
}
