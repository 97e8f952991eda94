package media.respawn.app.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSerializable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.AppNavigatorSerializer
import media.respawn.app.navigation.AuthoringEnvironment
import media.respawn.app.navigation.leaveDropped
import media.respawn.app.ui.account.AccountEnvironment
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.app.ui.notifications.NotificationsEnvironment
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.auth.AuthState

/**
 * Remembers the app's [AppNavigator]. It is saved through [AppNavigatorSerializer], so a process death
 * restores the same page.
 */
@Composable
fun rememberAppNavigator(): AppNavigator =
  rememberSerializable(serializer = AppNavigatorSerializer) { AppNavigator() }

/**
 * App root: a [Scaffold] with the [RespawnAppBottomBar] as its bottom bar and the page body as content,
 * all driven by ONE [AppNavigator].
 *
 * `semantics { testTagsAsResourceId = true }` → Compose test tags double as UiAutomator resource-ids for
 * UI tests.
 */
@Composable
fun RespawnApp(
  navigator: AppNavigator,
  offline: Boolean,
  account: AccountEnvironment,
  reader: ReaderEnvironment,
  notifications: NotificationsEnvironment,
  authoring: AuthoringEnvironment,
  modifier: Modifier = Modifier,
) {
  // leave the editor when its outcome lands
  LaunchedEffect(navigator, authoring) { authoring.posts.leaveDropped(navigator) }
  // flush the engagement tracker when the app backgrounds
  LifecycleEventEffect(Lifecycle.Event.ON_STOP) { reader.engagement.flush() }
  // notifications are refreshed both when the user signs in and on every foreground while signed in
  val authState by account.auth.state.collectAsState()
  // The same flag also gates the bottom bar, so both stay in step with one auth snapshot.
  val signedIn = authState is AuthState.SignedIn
  // Keyed on the Boolean rather than on authState, so the refresh restarts only when the user
  // signs in or out, not on other changes to the signed-in state; on sign-out it runs and does
  // nothing.
  LaunchedEffect(signedIn) {
    if (signedIn) { notifications.onForeground() }
  }
  // On a cold start while signed in, this and the effect above both fire, so onForeground can run
  // twice in a row.
  LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
    // Reads the state's current value at the moment of the event rather than the authState
    // captured in the last composition.
    if (account.auth.state.value is AuthState.SignedIn) { notifications.onForeground() }
  }
  // the bottom-nav unread badge reads the cached count
  val unreadCount by notifications.center.unread.collectAsState()
  // the Scaffold carries no insets → the body gets only the bottom bar's padding and adds its own
  Scaffold(
    modifier = modifier.semantics { testTagsAsResourceId = true },
    containerColor = RespawnTheme.colors.background,
    contentWindowInsets = WindowInsets(0, 0, 0, 0),
    bottomBar = { RespawnAppBottomBar(navigator, unreadCount, signedIn) },
  ) { padding ->
    RespawnAppBody(
      account = account,
      reader = reader,
      notifications = notifications,
      authoring = authoring,
      authState = authState,
      navigator = navigator,
      offline = offline,
      padding = padding,
    )
  }
}
