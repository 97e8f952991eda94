/*
 * Builds the app's object graph once per Application and starts its long-running work. Properties
 * are set up top to bottom, with two init blocks in between. Most network-backed pieces sit behind
 * lazy delegates or factory lambdas, so apiClient and the APIs built on it are created only at
 * first use. State is shared through a few hubs: authRepository's state and sessionGeneration,
 * readerSignedIn, network.online, blocks.changes and contractViolations, which many environments
 * read. The init blocks connect these hubs to reload callbacks and push handling. startPush,
 * considerPushSdk and receiveOAuthCallback are the entry points the app calls later.
 */
package media.respawn.app.di

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import java.util.UUID
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.respawn.app.BuildConfig
import media.respawn.app.analytics.AppMetricaSdk
import media.respawn.app.analytics.SdkAnalytics
import media.respawn.app.analytics.appMetricaConfigOf
import media.respawn.app.authoring.AccountDeletionForgettingDrafts
import media.respawn.app.authoring.AccountDrafts
import media.respawn.app.authoring.DraftSender
import media.respawn.app.authoring.WorkManagerDraftWakeups
import media.respawn.app.authoring.followDraftSending
import media.respawn.app.navigation.AppLinks
import media.respawn.app.navigation.SiteLinkResolver
import media.respawn.app.network.NetworkMonitor
import media.respawn.app.push.AccountPush
import media.respawn.app.push.DataStoreShownPushes
import media.respawn.app.push.PreferencesPushSdkRecord
import media.respawn.app.push.PushInbox
import media.respawn.app.push.PushNotifications
import media.respawn.app.push.PushProject
import media.respawn.app.push.PushSdkGate
import media.respawn.app.push.PushTaps
import media.respawn.app.push.PushTokens
import media.respawn.app.push.UniversalPushSdk
import media.respawn.app.push.accountPushOf
import media.respawn.app.push.enqueuePush
import media.respawn.app.push.keepShadeInStep
import media.respawn.app.push.onEveryActivityResume
import media.respawn.app.push.pushProjectFor
import media.respawn.app.push.systemPushStateOf
import media.respawn.app.settings.AppSettings
import media.respawn.app.settings.SettingsStore
import media.respawn.app.startup.AppConfigSource
import media.respawn.app.startup.AppStartup
import media.respawn.app.startup.AppVersion
import media.respawn.app.startup.DataStoreAppConfigCache
import media.respawn.app.startup.update.AppUpdates
import media.respawn.app.startup.update.DataStoreSoftOfferStore
import media.respawn.app.startup.update.channelAppUpdater
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.app.ui.blocks.BlocksEnvironment
import media.respawn.app.ui.comments.CommentWriting
import media.respawn.app.ui.comments.CommentsEnvironment
import media.respawn.app.ui.comments.DataStorePendingCommentStore
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.app.ui.editor.post.PostBlockServices
import media.respawn.app.ui.editor.post.PostEditorEnvironment
import media.respawn.app.ui.editor.post.PostVideoUploads
import media.respawn.app.ui.editor.publish.PublishEnvironment
import media.respawn.app.ui.editor.test.TestEditorEnvironment
import media.respawn.app.ui.games.GamesEnvironment
import media.respawn.app.ui.notifications.NotificationsEnvironment
import media.respawn.app.ui.offline.OfflineEnvironment
import media.respawn.app.ui.profile.OwnProfile
import media.respawn.app.ui.profile.ProfileEnvironment
import media.respawn.app.ui.quiz.QuizEnvironment
import media.respawn.app.ui.reports.Reporter
import media.respawn.app.ui.reports.ReportsEnvironment
import media.respawn.app.ui.search.DataStoreSearchHistoryStore
import media.respawn.app.ui.search.DiscoveryEnvironment
import media.respawn.app.ui.works.WorksEnvironment
import media.respawn.shared.DistributionChannel
import media.respawn.shared.account.AccountDeletion
import media.respawn.shared.account.AccountDeletionService
import media.respawn.shared.analytics.Analytics
import media.respawn.shared.analytics.ContractViolationTracker
import media.respawn.shared.analytics.TrackedAuthService
import media.respawn.shared.analytics.TrackedBookmarkSource
import media.respawn.shared.analytics.TrackedCommentVoteSource
import media.respawn.shared.analytics.TrackedCommentWriteSource
import media.respawn.shared.analytics.TrackedDraftTransport
import media.respawn.shared.analytics.TrackedLiveDraftTransport
import media.respawn.shared.analytics.TrackedOAuthService
import media.respawn.shared.analytics.TrackedParticipationSource
import media.respawn.shared.analytics.TrackedPushDisplay
import media.respawn.shared.analytics.TrackedQuizSource
import media.respawn.shared.analytics.TrackedSubscriptionSource
import media.respawn.shared.api.AppConfigApi
import media.respawn.shared.api.models.EngagementBatch
import media.respawn.shared.api.models.PushProvider
import media.respawn.shared.article.ArticleRepository
import media.respawn.shared.auth.AuthRepository
import media.respawn.shared.auth.AuthService
import media.respawn.shared.auth.AuthState
import media.respawn.shared.auth.CallbackHandling
import media.respawn.shared.auth.IgnoredCallback
import media.respawn.shared.auth.KeystorePendingOAuthStore
import media.respawn.shared.auth.OAuthHandoff
import media.respawn.shared.auth.OAuthService
import media.respawn.shared.auth.PrivateAccountState
import media.respawn.shared.auth.SessionTokenVault
import media.respawn.shared.auth.SignOutHook
import media.respawn.shared.authoring.ApiWorkSource
import media.respawn.shared.authoring.EditorImageUploader
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.EditorPostsApi
import media.respawn.shared.authoring.EditorTaxonomyCache
import media.respawn.shared.authoring.EditorTestsApi
import media.respawn.shared.authoring.EditorVideoUploader
import media.respawn.shared.authoring.ProfilePins
import media.respawn.shared.authoring.canUploadVideo
import media.respawn.shared.authoring.drafts.AuthDraftSessions
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.DraftTransport
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.LiveDraftTransport
import media.respawn.shared.authoring.post.PostDraftTransport
import media.respawn.shared.authoring.post.PostEditors
import media.respawn.shared.authoring.test.TestDraftTransport
import media.respawn.shared.blocks.Blocks
import media.respawn.shared.blocks.BlocksApi
import media.respawn.shared.bookmarks.Bookmarks
import media.respawn.shared.bookmarks.BookmarksApi
import media.respawn.shared.comments.CommentSource
import media.respawn.shared.comments.CommentsApi
import media.respawn.shared.comments.LatestCommentsRepository
import media.respawn.shared.comments.PendingComments
import media.respawn.shared.comments.attachments.CommentAttachmentUploader
import media.respawn.shared.feed.EngagementApi
import media.respawn.shared.feed.EngagementSink
import media.respawn.shared.feed.EngagementTracker
import media.respawn.shared.feed.FeedApi
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.feed.FeedRepository
import media.respawn.shared.feed.FeedSource
import media.respawn.shared.games.GameApi
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiEnvironment
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ClientIdentity
import media.respawn.shared.net.ClientPlatform
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.InstallIdProvider
import media.respawn.shared.net.SessionRevocationListener
import media.respawn.shared.net.VersionUnsupportedListener
import media.respawn.shared.notifications.NotificationSource
import media.respawn.shared.notifications.NotificationsApi
import media.respawn.shared.offline.MediaDownloader
import media.respawn.shared.offline.OfflineLibrary
import media.respawn.shared.offline.OfflineStorage
import media.respawn.shared.offline.offlineStorage
import media.respawn.shared.participation.CommentVoteApi
import media.respawn.shared.participation.CommentVotes
import media.respawn.shared.participation.Participation
import media.respawn.shared.participation.ParticipationApi
import media.respawn.shared.participation.TestPartsFeedSource
import media.respawn.shared.participation.TestPartsProfileSource
import media.respawn.shared.participation.TestPartsQuizSource
import media.respawn.shared.participation.loadingNext
import media.respawn.shared.profile.MyProfileApi
import media.respawn.shared.profile.MyProfiles
import media.respawn.shared.profile.ProfileApi
import media.respawn.shared.push.PushDeviceApi
import media.respawn.shared.push.PushReceiver
import media.respawn.shared.push.PushRegistration
import media.respawn.shared.push.PushRegistrationState
import media.respawn.shared.quiz.QuizApi
import media.respawn.shared.reports.Reports
import media.respawn.shared.reports.ReportsApi
import media.respawn.shared.resolve.PathResolver
import media.respawn.shared.resolve.ResolveApi
import media.respawn.shared.search.SearchApi
import media.respawn.shared.search.SearchHistory
import media.respawn.shared.search.SearchScope
import media.respawn.shared.search.SearchSource
import media.respawn.shared.store.AndroidInstallIdStore
import media.respawn.shared.store.KeystoreSessionTokenStore
import media.respawn.shared.store.SessionLossListener
import media.respawn.shared.subscriptions.SubscriptionsApi
import media.respawn.shared.taxonomy.TaxonomyApi
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.ugc.UgcRulesApi
import media.respawn.shared.upload.RawBodyUploader

// Forwards the api client's unsupported-version signal to the startup.
internal fun versionUnsupportedListenerFor(startup: AppStartup): VersionUnsupportedListener =
    object : VersionUnsupportedListener {
        // Runs in whichever coroutine the api client calls it from. It only forwards the signal
        // and does not switch dispatcher.
        override suspend fun onVersionUnsupported() {
            startup.onVersionUnsupported()
        }
    }

// A malformed version name fails fast instead of falling back silently.
fun installedVersionOf(versionName: String): AppVersion =
    requireNotNull(AppVersion.parse(versionName)) {
        "versionName '$versionName' is not MAJOR.MINOR.PATCH"
    }

/**
 * Takes the enum constant's exact name, case included. An unknown name throws
 * IllegalArgumentException, so a bad build setting stops the container from being constructed.
 */
fun apiEnvironmentOf(name: String): ApiEnvironment = ApiEnvironment.valueOf(name)

/**
 * The platform is always ANDROID, and the channel id is resolved through
 * DistributionChannel.fromId. The version name and device string go in unchanged.
 */
fun clientIdentityOf(
    versionName: String,
    channelId: String,
    device: String,
): ClientIdentity =
    ClientIdentity(
        appVersion = versionName,
        platform = ClientPlatform.ANDROID,
        channel = DistributionChannel.fromId(channelId),
        device = device,
    )

/**
 * Avoids repeating the brand when the model already starts with it, ignoring case. For example,
 * "google" with "Pixel 7" gives "Google Pixel 7", while "samsung" with "Samsung Galaxy" keeps
 * "Samsung Galaxy". An empty manufacturer matches every model, so the model comes back as it is.
 */
fun deviceModelOf(
    manufacturer: String,
    model: String,
): String =
    if (model.startsWith(manufacturer, ignoreCase = true)) {
        model
    } else {
        // Only the first character is title-cased; the rest of the manufacturer keeps its case.
        manufacturer.replaceFirstChar { it.titlecase() } + " " + model
    }

/**
 * The composition root the app is built from: every long-lived dependency is created here
 * once and handed to its consumers.
 */
class AppContainer(private val application: Application) {
    /**
     * The application context rather than an activity, so the DataStores, keystore stores and
     * notification helpers built from it can live as long as the container.
     */
    private val appContext: Context = application.applicationContext

    /** Application-lifetime scope for work that outlives any single screen. */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The application scope confined to the main thread. */
    private val mainScope = CoroutineScope(applicationScope.coroutineContext + Dispatchers.Main)

    /** Wall-clock source, in epoch milliseconds. */
    private val clock: () -> Long = { System.currentTimeMillis() }

    /**
     * installedVersionOf reads the same version name for startup.
     */
    val clientIdentity: ClientIdentity =
        clientIdentityOf(BuildConfig.VERSION_NAME, BuildConfig.CHANNEL, deviceModelOf(Build.MANUFACTURER, Build.MODEL))

    /**
     * Picks the backend. Its baseUrl feeds siteHost, the push inbox and the editors, and the same
     * value selects the push project and the app updater.
     */
    val apiEnvironment: ApiEnvironment = apiEnvironmentOf(BuildConfig.API_ENVIRONMENT)

    /** A non-fatal observation; logcat is its whole record. */
    private val report: (String, Throwable?) -> Unit = { message, throwable ->
        Log.w(LOG_TAG, message, throwable)
    }

    /**
     * One analytics instance backs every Tracked wrapper below, contract-violation tracking and
     * the screens.
     */
    private val analytics: Analytics = SdkAnalytics(
        AppMetricaSdk(
            application,
            appMetricaConfigOf(BuildConfig.APPMETRICA_API_KEY, clientIdentity.channel, apiEnvironment, BuildConfig.DEBUG),
        ),
    )

    /**
     * A getter over the same instance, so screens and the container's own wrappers report into one
     * analytics object.
     */
    val screenAnalytics: Analytics
        get() = analytics

    /**
     * Passed to most repositories and environments below, so response-contract violations from all
     * of them reach the same tracker.
     */
    private val contractViolations: ContractViolations = ContractViolations(ContractViolationTracker(analytics))

    /**
     * Only a session loss reaches authRepository, and it builds authRepository if that has not
     * happened yet. A lost push tag or user id is only logged through report.
     */
    val sessionTokenStore: KeystoreSessionTokenStore = KeystoreSessionTokenStore(
        context = appContext,
        lossListener = SessionLossListener { reason, cause ->
            authRepository.onSessionStorageLost(reason.name, cause)
        },
        pushTagLossListener = SessionLossListener { reason, cause ->
            report("Push tag of the device session lost: ${reason.name}", cause)
        },
        userIdLossListener = SessionLossListener { reason, cause ->
            report("User id of the device session lost: ${reason.name}", cause)
        },
    )

    /** The one store of recent searches. */
    private val searchHistory: SearchHistory = SearchHistory(
        store = DataStoreSearchHistoryStore(
            PreferenceDataStoreFactory.create {
                // This preference file belongs to search history alone.
                appContext.preferencesDataStoreFile(SEARCH_HISTORY_FILE)
            },
        ),
    )

    /**
     * Adapts sessionTokenStore to the SessionTokenVault that AuthRepository takes, forwarding each
     * member unchanged. ApiClient receives the same store directly.
     */
    private val tokenVault: SessionTokenVault = object : SessionTokenVault {
        override suspend fun token(): String? = sessionTokenStore.token()
        override suspend fun write(token: String, pushTag: String, userId: String) =
            sessionTokenStore.write(token, pushTag, userId)
        override suspend fun pushTag(): String? = sessionTokenStore.pushTag()
        override suspend fun writePushTag(pushTag: String) = sessionTokenStore.writePushTag(pushTag)
        override suspend fun userId(): String? = sessionTokenStore.userId()
        override suspend fun writeUserId(userId: String) = sessionTokenStore.writeUserId(userId)
        override suspend fun clear() = sessionTokenStore.clear()
    }

    /**
     * Built on first use. The plain fields in privateState are read when this block runs, so
     * searchHistory, commentVotes, blocks, ugcRules and pendingComments must already be assigned
     * when authRepository is first forced. The wrapper entries hold only the container.
     */
    internal val authRepository: AuthRepository by lazy {
        AuthRepository(
            client = apiClient,
            vault = tokenVault,
            // Account-private state that is dropped with the session.
            privateState = listOf(
                searchHistory,
                AppContainerAuthPrivateStateFeed(this),
                AppContainerAuthPrivateStateMyProfiles(this),
                AppContainerAuthPrivateStateBookmarks(this),
                AppContainerAuthPrivateStateParticipation(this),
                commentVotes,
                blocks,
                ugcRules,
                pendingComments,
                AppContainerAuthPrivateStateNotifications(this),
                AppContainerAuthPrivateStateOffline(this),
                AppContainerAuthPrivateStateOauthHandoff(this),
                AppContainerAuthPrivateStatePushNotifications(this),
                AppContainerAuthPrivateStateOwnProfile(this),
                AppContainerAuthPrivateStateQuizzes(this),
            ),
            scope = applicationScope,
            report = report,
            onSession = { session ->
                this.ugcRules.learn(session.ugcRules)
            },
            // Push registration is told before and after the session ends.
            signOutHook = AppContainerAuthSignOutHook(this),
        )
    }

    /**
     * Consumers get the tracked wrapper. The container's own wiring calls authRepository directly,
     * which skips this wrapper's tracking.
     */
    val auth: AuthService by lazy { TrackedAuthService(authRepository, analytics) }

    /**
     * Gives the server-side deletion the local drafts and draft sessions as well, so deleting an
     * account has the account's drafts to act on.
     */
    val accountDeletion: AccountDeletionService by lazy {
        AccountDeletionForgettingDrafts(
            deletion = AccountDeletion(apiClient, authRepository, report),
            drafts = drafts,
            sessions = draftSessions,
            report = report,
        )
    }

    /** The push project chosen by the build's API environment. */
    private val pushProject: PushProject = pushProjectFor(apiEnvironment)

    /**
     * Lazy, so apiClient is created only when a push device call is first made.
     */
    internal val pushDeviceApi: PushDeviceApi by lazy { PushDeviceApi(apiClient) }

    /**
     * authState and sessionGeneration let registration follow sign-in and session changes. The
     * second init block starts it.
     */
    internal val push: PushRegistration by lazy {
        // PushDeviceAdapter keeps apiClient unforced until the first server call.
        PushRegistration(
            source = PushDeviceAdapter(this),
            authState = authRepository.state,
            sessionGeneration = authRepository.sessionGeneration,
            environment = pushProject.environment,
            scope = applicationScope,
            report = report,
        )
    }

    /**
     * Built eagerly. The push receiver displays through it, and the second init block keeps the
     * shade in step with what the server marks as read.
     */
    internal val pushNotifications: PushNotifications = PushNotifications(appContext)

    /** Decides what a delivered push triggers and hands shown pushes to the OS. */
    private val pushReceiver: PushReceiver by lazy {
        // Lazy, and in this file reached only through pushInbox's receiver lambda, so the
        // notification source and auth state are first touched when a push is delivered.
        PushReceiver(
            source = notificationSource,
            authState = authRepository.state,
            shown = DataStoreShownPushes(
                PreferenceDataStoreFactory.create {
                    // Records shown pushes in their own preference file, so the record survives
                    // process restarts.
                    appContext.preferencesDataStoreFile(SHOWN_PUSHES_FILE)
                },
            ),
            display = TrackedPushDisplay(pushNotifications, analytics),
            sessionPushTag = PushTagProvider(this),
        )
    }

    /** Opening a tapped push's target marks its notification read. */
    val pushTaps: PushTaps by lazy {
        // markRead looks up notifications when a tap happens, not here. This matters because
        // notifications is assigned further down the constructor.
        PushTaps(
            state = authRepository.state,
            applicationScope = applicationScope,
            markRead = { id -> notifications.center.markRead(id) },
            analytics = analytics,
        )
    }

    /** Every delivered push payload enters through here. */
    internal val pushInbox: PushInbox = PushInbox(
        site = apiEnvironment.baseUrl,
        scope = applicationScope,
        receiver = { pushReceiver },
        readById = { given -> enqueuePush(appContext, given) },
        onShown = {
            if (authRepository.state.value is AuthState.SignedIn) {
                // After a push is shown, the notification center syncs only for a signed-in
                // reader; for a guest the push is shown without a sync.
                notifications.center.sync()
            }
        },
        report = report,
    )

    /** The authenticated account the push layer is currently built for. */
    private val accountPush: StateFlow<AccountPush> by lazy {
        // Starts eagerly, with the current auth state as its initial value, so considerPushSdk can
        // read value before any emission.
        AppContainerAccountPushFlow(authRepository.state)
            .stateIn(
                scope = applicationScope,
                started = SharingStarted.Eagerly,
                initialValue = accountPushOf(authRepository.state.value),
            )
    }

    /**
     * SDK tokens and messages pass back through this gate before they reach push registration and
     * pushInbox. The SDK callbacks refer to pushSdk itself, which works only because they run
     * after this field is assigned.
     */
    private val pushSdk: PushSdkGate = PushSdkGate(
        record = PreferencesPushSdkRecord(
            context = appContext,
            report = report,
        ),
        sdk = UniversalPushSdk(
            application = application,
            project = pushProject,
            onToken = { provider, token -> pushSdk.onToken(provider, token) },
            onMessage = { data, transport ->
                pushSdk.onMessage { pushInbox.accept(data, transport) }
            },
            report = report,
        ),
        tokens = object : PushTokens {
            // Forwards the token to push, which builds the registration on the first token if
            // nothing has built it yet.
            override fun onNewToken(provider: PushProvider, token: String) =
                push.onNewToken(provider, token)

            // Withdrawal runs in a new coroutine. .let {} drops the Job, so the override returns
            // Unit and the caller does not wait for the withdrawal.
            override fun withdraw() = applicationScope.launch { PushWithdrawer(this@AppContainer)(this) }.let {}
        },
        report = report,
    )

    /**
     * Connects the OAuth flow to authRepository's sessions, keeping pending state in a
     * keystore-backed store.
     */
    internal val oauthHandoff: OAuthHandoff by lazy {
        OAuthHandoff(
            client = apiClient,
            sessions = authRepository,
            pending = KeystorePendingOAuthStore(context = appContext),
            report = report,
        )
    }

    /**
     * Consumers get the tracked wrapper, while the container keeps the untracked oauthHandoff for
     * its private-state list.
     */
    val oauth: OAuthService by lazy { TrackedOAuthService(oauthHandoff, analytics) }

    /**
     * requireNotNull throws if the base URL has no host, which stops construction. appLinks and
     * siteLinks both match against this host.
     */
    private val siteHost: String = requireNotNull(Uri.parse(apiEnvironment.baseUrl).host)

    val appLinks = AppLinks(host = siteHost)

    /**
     * The install id comes from AndroidInstallIdStore and is handed to ApiClient.create.
     */
    val installIdProvider: InstallIdProvider = InstallIdProvider(AndroidInstallIdStore(appContext))

    /**
     * Created on first use by any API wrapper below. startup is read at that moment, so apiClient
     * must not be forced before startup is assigned; the first init block, which comes after
     * startup, is where background work begins.
     */
    val apiClient: ApiClient by lazy {
        ApiClient.create(
            apiEnvironment,
            clientIdentity,
            installIdProvider,
            sessionTokenStore,
            AppContainerApiClientSessionRevocationListener(this),
            versionUnsupportedListenerFor(startup),
            contractViolations,
        )
    }

    /**
     * Reader article loads, related articles and view counts go through this repository.
     */
    internal val articles: ArticleRepository by lazy { ArticleRepository(apiClient) }

    /**
     * One offline storage whose DAOs, transactions and root are shared by the offline library,
     * bookmarks and drafts.
     */
    private val storage: OfflineStorage by lazy { offlineStorage(appContext) }

    /**
     * Reads network.connection when first forced, so it must not be forced before network is
     * assigned; the reader reaches it only inside lambdas.
     */
    val offline: OfflineLibrary by lazy {
        // On a 1080 by 2400 screen the cap below is 1080 pixels in either orientation, because
        // minOf takes the shorter side.
        val display = appContext.resources.displayMetrics
        OfflineLibrary(
            storage.transactions,
            storage.dao,
            storage.root,
            authRepository.state,
            network.connection,
            OfflineArticleFetcher(this),
            MediaDownloader(),
            // Downloaded images are capped at the screen's shorter side.
            minOf(display.widthPixels, display.heightPixels),
            applicationScope,
            report,
        )
    }

    private val resolveApi: ResolveApi by lazy { ResolveApi(apiClient) }

    /**
     * Links are matched against siteHost, and their paths are resolved through the server.
     * resolveApi is built on the first resolve.
     */
    val siteLinks: SiteLinkResolver = SiteLinkResolver(
        resolver = object : PathResolver {
            override suspend fun resolve(path: String) = resolveApi.resolve(path)
        },
        host = siteHost,
    )

    /**
     * Starts false and is shared read-only with participation, comment votes, comments and the
     * reader.
     */
    internal val readerSignedIn = MutableStateFlow(false)

    private val participationApi: ParticipationApi by lazy { ParticipationApi(apiClient) }

    /**
     * Built eagerly, but its source reaches participationApi only through a lambda, so no client
     * is created here.
     */
    internal val participation: Participation = Participation(
        source = TrackedParticipationSource(DeferredParticipationSource { participationApi }, analytics),
        violations = contractViolations,
        signedIn = readerSignedIn.asStateFlow(),
        scope = applicationScope,
    )

    private val feedApi: FeedApi by lazy { FeedApi(apiClient) }

    private val engagementApi: EngagementApi by lazy { EngagementApi(apiClient) }

    /**
     * Wraps the server feed with participation. This one source is shared by feed, discovery and
     * games.
     */
    private val feedSource: FeedSource = TestPartsFeedSource(
        object : FeedSource {
            override suspend fun page(query: FeedQuery, cursor: String?) = feedApi.page(query, cursor)
        },
        participation,
    )

    internal val feed: FeedRepository = FeedRepository(source = feedSource, scope = applicationScope)

    /**
     * The sink forwards each batch to engagementApi, which is built at the first send.
     */
    internal val engagement: EngagementTracker = EngagementTracker(
        sink = object : EngagementSink {
            override suspend fun send(batch: EngagementBatch) = engagementApi.send(batch)
        },
        scope = applicationScope,
        report = report,
    )

    internal val searchApi: SearchApi by lazy { SearchApi(apiClient) }

    private val taxonomyApi: TaxonomyApi by lazy { TaxonomyApi(apiClient) }

    /**
     * history is the same SearchHistory instance that appears in authRepository's private state.
     */
    internal val discovery: DiscoveryEnvironment = DiscoveryEnvironment(
        search = object : SearchSource {
            override suspend fun search(query: String, scope: SearchScope) =
                searchApi.search(query, scope)
        },
        taxonomy = DeferredTaxonomySource { taxonomyApi },
        feed = feedSource,
        contractViolations = contractViolations,
        history = searchHistory,
        scope = applicationScope,
    )

    private val profileApi: ProfileApi by lazy { ProfileApi(apiClient) }

    /**
     * Profile edits upload through the shared rawUploader, and ProfileChangeHandler is given the
     * whole container.
     */
    internal val myProfiles: MyProfiles by lazy {
        MyProfiles(
            source = MyProfileApi(apiClient, rawUploader),
            violations = contractViolations,
            onChanged = ProfileChangeHandler(this),
        )
    }

    /**
     * A view over myProfiles that lives in applicationScope.
     */
    val ownProfile: OwnProfile by lazy {
        OwnProfile(profiles = myProfiles, scope = applicationScope)
    }

    private val reportsApi: ReportsApi by lazy { ReportsApi(apiClient) }

    /**
     * Starts as Guest, and the blocks environment reads it only as a read-only flow.
     */
    internal val reporter = MutableStateFlow<Reporter>(Reporter.Guest)

    private val blocksApi: BlocksApi by lazy { BlocksApi(apiClient) }

    /**
     * Eager, because authRepository's private state and the second init block's change collection
     * both use this instance.
     */
    private val blocks: Blocks = Blocks(
        source = DeferredBlockSource { blocksApi },
        violations = contractViolations,
        scope = applicationScope,
    )

    /**
     * newKey returns a new random UUID string each time Reports asks for a key.
     */
    private val reports: ReportsEnvironment = ReportsEnvironment(
        reports = Reports(
            source = DeferredReportSource { reportsApi },
            violations = contractViolations,
            newKey = { UUID.randomUUID().toString() },
        ),
        blocks = BlocksEnvironment(
            blocks = blocks,
            reader = reporter.asStateFlow(),
        ),
    )

    /**
     * Reaches editorMetaApi through a lambda. Its changes are collected in the second init block.
     */
    private val profilePins: ProfilePins = ProfilePins(source = DeferredProfilePinSource { editorMetaApi })

    /**
     * Profile loading is wrapped with participation, in the same way as the feed.
     */
    internal val profiles: ProfileEnvironment = ProfileEnvironment(
        profiles = TestPartsProfileSource(DeferredProfileSource { profileApi }, participation),
        reports = reports,
        profilePins = profilePins,
        applicationScope = applicationScope,
    )

    private val quizApi: QuizApi by lazy { QuizApi(apiClient) }

    /**
     * The quiz source is wrapped for tracking first and then with participation, so tracking sits
     * closest to the API.
     */
    internal val quizzes: QuizEnvironment = QuizEnvironment(
        quizzes = TestPartsQuizSource(TrackedQuizSource(DeferredQuizSource { quizApi }, analytics), participation),
        participation = participation,
        applicationScope = applicationScope,
        report = report,
    )

    private val gameApi: GameApi by lazy { GameApi(apiClient) }

    /**
     * Game sections come from the shared feedSource rather than from gameApi.
     */
    internal val games: GamesEnvironment = GamesEnvironment(
        source = DeferredGameSource { gameApi },
        sections = feedSource,
        contractViolations = contractViolations,
        applicationScope = applicationScope,
    )

    private val commentsApi: CommentsApi by lazy { CommentsApi(apiClient) }

    /**
     * One deferred source serves both comments and latestComments.
     */
    private val commentSource: CommentSource = DeferredCommentSource { commentsApi }

    private val commentVoteApi: CommentVoteApi by lazy { CommentVoteApi(apiClient) }

    /**
     * Votes pass through tracking before they reach the API, and signedIn is the shared
     * readerSignedIn.
     */
    private val commentVotes: CommentVotes = CommentVotes(
        source = TrackedCommentVoteSource(
            delegate = DeferredCommentVoteSource { commentVoteApi },
            analytics = analytics,
        ),
        violations = contractViolations,
        signedIn = readerSignedIn.asStateFlow(),
        scope = applicationScope,
    )

    private val ugcRulesApi: UgcRulesApi by lazy { UgcRulesApi(apiClient) }

    /**
     * authRepository's onSession passes each new session's rules into this instance.
     */
    private val ugcRules: UgcRules = UgcRules(
        source = DeferredUgcRulesSource { ugcRulesApi },
        violations = contractViolations,
    )

    /** Comments whose send outcome is not yet known, kept across process restarts. */
    private val pendingComments: PendingComments = PendingComments(
        store = DataStorePendingCommentStore(
            PreferenceDataStoreFactory.create {
                // Pending comments keep their own preference file.
                appContext.preferencesDataStoreFile(PENDING_COMMENTS_FILE)
            },
        ),
        report = report,
    )

    /**
     * Refers to rawUploader declared below. Both are lazy, so neither is built until the first
     * attachment upload.
     */
    private val attachmentUploader: CommentAttachmentUploader by lazy {
        CommentAttachmentUploader(rawUploader)
    }

    /** The byte-upload helper shared by every upload family. */
    private val rawUploader: RawBodyUploader by lazy { RawBodyUploader(apiClient) }

    /**
     * The upload lambda calls the overload without a progress callback when progress is null.
     */
    internal val comments: CommentsEnvironment = CommentsEnvironment(
        source = commentSource,
        writing = CommentWriting(
            source = TrackedCommentWriteSource(
                delegate = DeferredCommentWriteSource { commentsApi },
                analytics = analytics,
            ),
            contractViolations = contractViolations,
            votes = commentVotes,
            rules = ugcRules,
            pending = pendingComments,
            upload = { file, progress ->
                if (progress != null) attachmentUploader.upload(file, progress) else attachmentUploader.upload(file)
            },
            newKey = AppContainerCommentsIdempotencyKey,
        ),
        signedIn = readerSignedIn.asStateFlow(),
        reports = reports,
        scope = applicationScope,
    )

    /**
     * Shares commentSource with comments, so both read from one lazy commentsApi.
     */
    internal val latestComments: LatestCommentsRepository =
        LatestCommentsRepository(source = commentSource, scope = applicationScope)

    /**
     * Eager, but it reaches offline, articles and bookmarks only through lambdas and deferred
     * wrappers, so none of them is built here.
     */
    val reader: ReaderEnvironment = ReaderEnvironment(
        loadArticle = { id -> offline.open(id) },
        loadRelated = { id -> articles.related(id) },
        loadNext = { id, trail ->
            participation.loadingNext {
                // The next-article fetch runs inside participation.loadingNext, which receives it
                // as a block.
                ReaderNextFetcher(this@AppContainer, id, trail)()
            }
        },
        recordView = { id ->
            val result = articles.recordView(id)
            if (result is ApiResult.Failure) {
                // A failed view count is logged only; it is not thrown to the reader.
                report("View of $id not counted: $result", null)
            }
        },
        feed = feed,
        latestComments = latestComments,
        engagement = engagement,
        discovery = discovery,
        profiles = profiles,
        quizzes = quizzes,
        games = games,
        comments = comments,
        offline = OfflineEnvironment(
            library = DeferredOfflineArticles { offline },
            bookmarks = DeferredBookmarkShelf { bookmarks },
        ),
        participation = participation,
        reports = reports,
        signedIn = readerSignedIn.asStateFlow(),
    )

    /** One network observer for the whole UI process. */
    val network: NetworkMonitor = NetworkMonitor(appContext)

    private val bookmarksApi: BookmarksApi by lazy { BookmarksApi(apiClient) }

    /**
     * Forced by the first init block's launch, which also forces offline and storage. It follows
     * sign-in through state and sessionGeneration.
     */
    internal val bookmarks: Bookmarks by lazy {
        Bookmarks(
            TrackedBookmarkSource(DeferredBookmarkSource { bookmarksApi }, analytics),
            contractViolations,
            storage.bookmarkDao,
            storage.transactions,
            offline,
            authRepository.state,
            authRepository.sessionGeneration,
            network.connection,
            AppContainerBookmarksTicket(participation),
            applicationScope,
            report,
        )
    }

    private val editorPostsApi: EditorPostsApi by lazy { EditorPostsApi(apiClient) }

    private val editorTestsApi: EditorTestsApi by lazy { EditorTestsApi(apiClient) }

    private val editorMetaApi: EditorMetaApi by lazy { EditorMetaApi(apiClient) }

    /**
     * Post drafts use the live transport type and test drafts the plain one. Each is tagged with
     * its DraftKind for analytics.
     */
    private val postDraftTransport: LiveDraftTransport by lazy {
        TrackedLiveDraftTransport(
            delegate = PostDraftTransport(editorPostsApi),
            kind = DraftKind.Post,
            analytics = analytics,
        )
    }

    private val testDraftTransport: DraftTransport by lazy {
        TrackedDraftTransport(
            delegate = TestDraftTransport(editorTestsApi),
            kind = DraftKind.Test,
            analytics = analytics,
        )
    }

    /**
     * Draft sessions are derived from authRepository.
     */
    private val draftSessions: DraftSessions by lazy { AuthDraftSessions(authRepository) }

    private val drafts: Drafts by lazy {
        // Each new draft id is a random UUID string, and clock stamps times in epoch milliseconds.
        Drafts(storage.draftDao, draftSessions, clock) { UUID.randomUUID().toString() }
    }

    private val draftSync: DraftSync by lazy {
        // The when has no else, so every DraftKind needs a branch here; a new kind will not
        // compile until it gets a transport.
        DraftSync(drafts, draftSessions, { kind ->
            when (kind) {
                DraftKind.Post -> postDraftTransport
                DraftKind.Test -> testDraftTransport
            }
        }, clock, { UUID.randomUUID().toString() })
    }

    /**
     * Sends only when network.online allows. The second init block starts it and follows its
     * state.
     */
    val draftSender: DraftSender by lazy {
        DraftSender(
            drafts = drafts,
            sync = draftSync,
            online = network.online,
            clock = clock,
            scope = applicationScope,
        )
    }

    internal val accountDrafts: AccountDrafts by lazy {
        // endSession is a bound reference to a new SignOutAction over the container.
        AccountDrafts(
            drafts = drafts,
            sessions = draftSessions,
            endSession = SignOutAction(this)::invoke,
            report = report,
        )
    }

    internal val editorImages: EditorImageUploader by lazy { EditorImageUploader(rawUploader) }

    /**
     * allowed starts from the current auth state's canUploadVideo and then follows auth changes
     * eagerly.
     */
    private val editorVideos: PostVideoUploads by lazy {
        val uploader = EditorVideoUploader(rawUploader)
        PostVideoUploads(
            upload = AppContainerEditorVideoUpload(uploader),
            allowed = EditorVideosFlow(authRepository.state)
                .stateIn(applicationScope, SharingStarted.Eagerly, authRepository.state.value.canUploadVideo),
        )
    }

    /** The taxonomy cache shared by the test editor and the publish step. */
    private val editorTaxonomy: EditorTaxonomyCache by lazy {
        EditorTaxonomyCache(editorMetaApi)
    }

    internal val postEditor: PostEditorEnvironment by lazy {
        // Uses mainScope, so its work runs on the main thread. mainScope shares applicationScope's
        // SupervisorJob, so cancelling either scope cancels both.
        PostEditorEnvironment(
            editors = PostEditors(
                posts = editorPostsApi,
                meta = editorMetaApi,
                drafts = drafts,
                sync = draftSync,
                sessions = draftSessions,
                rules = ugcRules,
                clock = clock,
                newInstanceId = { UUID.randomUUID().toString() },
            ),
            blocks = PostBlockServices(
                uploadImage = EditorImageUploadAdapter(this),
                video = editorVideos,
                searchPosts = EditorSearchAdapter(this),
            ),
            scope = mainScope,
            siteUrl = apiEnvironment.baseUrl,
        )
    }

    /**
     * Shares editorTaxonomy and editorImages with publish, so the taxonomy is cached once for
     * both.
     */
    val testEditor: TestEditorEnvironment by lazy {
        TestEditorEnvironment(
            api = editorTestsApi,
            drafts = drafts,
            sync = draftSync,
            rules = ugcRules,
            uploader = editorImages,
            taxonomy = editorTaxonomy,
            clock = clock,
            siteUrl = apiEnvironment.baseUrl,
        )
    }

    internal val publish: PublishEnvironment by lazy {
        PublishEnvironment(
            taxonomy = editorTaxonomy,
            meta = editorMetaApi,
            uploader = editorImages,
            rules = ugcRules,
            clock = clock,
        )
    }

    /**
     * pins is the same profilePins the second init block watches.
     */
    val works: WorksEnvironment by lazy {
        WorksEnvironment(
            source = ApiWorkSource(
                meta = editorMetaApi,
                posts = editorPostsApi,
                tests = editorTestsApi,
            ),
            drafts = drafts,
            sync = draftSync,
            pins = profilePins,
            siteUrl = apiEnvironment.baseUrl,
        )
    }

    /** The forced-update gate for this install. */
    internal val startup: AppStartup = AppStartup(
        installedVersion = installedVersionOf(BuildConfig.VERSION_NAME),
        source = object : AppConfigSource {
            // A new AppConfigApi is made for each fetch. apiClient is forced at the first fetch,
            // by which time startup is assigned.
            override suspend fun fetch() = AppConfigApi(apiClient).fetch()
        },
        cache = DataStoreAppConfigCache(
            PreferenceDataStoreFactory.create { appContext.preferencesDataStoreFile(APP_CONFIG_FILE) },
        ),
        scope = applicationScope,
        report = report,
    )

    /** The soft-update offer for this installation. */
    val updates: AppUpdates = AppUpdates(
        updater = channelAppUpdater(appContext, apiEnvironment, applicationScope, report),
        offers = DataStoreSoftOfferStore(
            PreferenceDataStoreFactory.create { appContext.preferencesDataStoreFile(APP_UPDATE_FILE) },
        ),
        now = { Instant.fromEpochMilliseconds(clock()) },
        scope = applicationScope,
        report = report,
    )

    /**
     * Settings keep their own preference file.
     */
    val settingsStore: SettingsStore = SettingsStore(
        PreferenceDataStoreFactory.create { appContext.preferencesDataStoreFile(SETTINGS_FILE) },
    )

    /**
     * null until the store first emits, so readers must treat null as not loaded yet rather than
     * as default settings.
     */
    val settings: StateFlow<AppSettings?> = settingsStore.settings.stateIn(
        scope = applicationScope,
        started = SharingStarted.Eagerly,
        initialValue = null,
    )

    /**
     * applicationScope runs on Dispatchers.Default with a SupervisorJob, so one failing launch
     * does not cancel the others. Each launch may start on another thread before the constructor
     * finishes.
     */
    init {
        // Called before any of the coroutines below is launched.
        startup.start()
        // The soft-update offer follows startup's state and latest release.
        applicationScope.launch { updates.follow(startup.state, startup.latestRelease) }
        applicationScope.launch { offline.start() }
        applicationScope.launch { bookmarks.start() }
        applicationScope.launch {
            // The session is refreshed only if start leaves the reader signed in.
            authRepository.start()
            if (authRepository.state.value is AuthState.SignedIn) {
                authRepository.refreshSession()
            }
        }
        // Each time the connection comes back.
        applicationScope.launch {
            // drop(1) skips the first value the flow emits; BooleanFilterFlow keeps only moves to
            // online. Startup therefore retries on a reconnection, not on launch.
            BooleanFilterFlow(network.online.drop(1)).collect(NetworkAvailableCollector(this@AppContainer))
        }
    }

    private val notificationsApi: NotificationsApi by lazy { NotificationsApi(apiClient) }

    private val notificationSource: NotificationSource = DeferredNotificationSource { notificationsApi }

    private val subscriptionsApi: SubscriptionsApi by lazy { SubscriptionsApi(apiClient) }

    val notifications: NotificationsEnvironment = NotificationsEnvironment(
        notifications = notificationSource,
        subscriptionSource = TrackedSubscriptionSource(
            delegate = DeferredSubscriptionSource { subscriptionsApi },
            analytics = analytics,
        ),
        contractViolations = contractViolations,
        scope = applicationScope,
        report = report,
    )

    /**
     * This block follows notifications because the bound callbacks below (FeedReloadForReader(feed),
     * NotificationsOnBlocksChanged(notifications), ...) and the notifications.center call capture their receivers right
     * away. Every receiver must already be assigned.
     */
    init {
        // Uses the same reconnection filter as the first init block; here each return online leads
        // to a sync for a signed-in reader.
        applicationScope.launch {
            BooleanFilterFlow(network.online.drop(1)).collect(SignedInSyncCollector(this@AppContainer))
        }
        // Bundles the reload callbacks, so block changes and session changes trigger the same set.
        val readerReloads = ReaderReloads(
            FeedReloadForReader(feed),
            FeedRefresh(feed),
            DiscoveryOnReaderChanged(discovery),
            DiscoveryOnBlocksChanged(discovery),
            GamesReaderChangedReload(games),
            GamesBlocksChangedReload(games),
            ProfileReaderChangedReload(profiles),
            ProfileBlocksChangedReload(profiles),
            QuizCatalogReload(quizzes),
            NotificationsOnBlocksChanged(notifications),
            ArticleScreenReloadAfterwords(reader.screens),
            CommentsOnSessionChanged(comments),
            CommentsOnBlocksChanged(comments),
            LatestCommentsRefresh(latestComments),
        )
        applicationScope.launch {
            // Each block change runs the reload callbacks through BlockChangeCollector.
            blocks.changes.collect(BlockChangeCollector(readerReloads))
        }
        applicationScope.launch {
            // Pin changes go to the container through ProfilePinCollector.
            profilePins.changes.collect(ProfilePinCollector(this@AppContainer))
        }
        applicationScope.launch {
            // SignedInReloadAction receives readerReloads, so session changes reuse the same
            // callbacks.
            collectSessionChanges(authRepository.sessionGeneration, SignedInReloadAction(this@AppContainer, readerReloads)::invoke)
        }
        applicationScope.launch {
            // Every auth state change reaches AuthStateCollector with the whole container.
            authRepository.state.collect(AuthStateCollector(this@AppContainer))
        }
        // The shade follows what the server reports as read, via
        // notifications.center.readByServer.
        keepShadeInStep(applicationScope, pushNotifications, notifications.center.readByServer)
        // Builds push if needed and starts registration here, after its auth inputs exist.
        push.start()
        mainScope.launch {
            // Collected on mainScope, so AccountPushCollector runs on the main thread.
            accountPush.collect(AccountPushCollector(this@AppContainer))
        }
        // Started before its state is followed below.
        draftSender.start()
        applicationScope.launch {
            // Schedules WorkManager wakeups from the sender's state, timed with clock.
            followDraftSending(draftSender.state, WorkManagerDraftWakeups(appContext), clock)
        }
        applicationScope.launch {
            // For each registered value, the SDK conditions are checked on the main thread first,
            // and then the value goes to RegisteredPushCollector.
            RegisteredFilterFlow(push.state).collect { registered ->
                withContext(Dispatchers.Main) { considerPushSdk() }
                RegisteredPushCollector(this@AppContainer).emit(registered)
            }
        }
    }

    /**
     * The app calls this; the constructor does not. The permission check is a lambda, so the
     * system state is read when the gate asks. Every activity resume re-checks the conditions, so
     * a permission changed while the app was away is picked up at the next resume.
     */
    fun startPush() {
        pushSdk.onProcessStart { systemPushStateOf(appContext).allowed }
        onEveryActivityResume(application) { considerPushSdk() }
    }

    /**
     * Sends a token that arrived without the SDK along the same gate path as SDK tokens.
     */
    internal fun onPushTokenWithoutSdk(provider: PushProvider, token: String) {
        pushSdk.onToken(provider, token)
    }

    /**
     * Called on the main thread from the registration collector and on every activity resume. It
     * builds accountPush if needed and passes its current value.
     */
    internal fun considerPushSdk() {
        pushSdk.onConditions(accountPush.value) { systemPushStateOf(appContext).allowed }
    }

    fun receiveOAuthCallback(fragment: String?, onIgnored: (IgnoredCallback) -> Unit) {
        // The callback is handled off the main thread. A null fragment is passed on as an empty
        // one, for oauth to judge.
        applicationScope.launch {
            val handling = oauth.onCallback(fragment.orEmpty())
            // Only an Ignored result calls back; any other outcome ends here without a callback.
            if (handling is CallbackHandling.Ignored) {
                // onIgnored runs on the main thread, so the caller may touch UI from it.
                withContext(Dispatchers.Main) { ignoredCallbackHandler(onIgnored, handling) }
            }
        }
    }

    /**
     * DataStore file names. Each name must back only one DataStore in the process, so none may be
     * reused by a second factory call.
     */
    private companion object {
        const val APP_CONFIG_FILE = "app_config"
        const val APP_UPDATE_FILE = "app_update"
        const val LOG_TAG = "Respawn"
        const val PENDING_COMMENTS_FILE = "pending_comments"
        const val SEARCH_HISTORY_FILE = "search_history"
        const val SETTINGS_FILE = "settings"
        const val SHOWN_PUSHES_FILE = "shown_pushes"
    }
}
