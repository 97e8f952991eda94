/*
 * Lays the waiting screen out as a full-screen column on the theme background: a top bar titled
 * from a string resource, then a second column that fills the rest and holds the spinner above the
 * link text.
 */
package media.respawn.app.ui.links

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import media.respawn.app.R
import media.respawn.app.ui.components.LoadingIndicator
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Shown while a site link is being resolved: the link's [url] and a spinner. Back (the bar's and
 * the system's) calls [onBack].
 */
@Composable
fun SiteLinkWaitScreen(url: String, onBack: () -> Unit) {
    // Registering this handler sends the system back gesture to the same callback as the bar's
    // arrow; without it, the system gesture would not reach onBack.
    BackHandler(onBack = onBack)
    val colors = RespawnTheme.colors
    Column(Modifier.fillMaxSize().background(colors.background)) {
        RespawnTopAppBar(
            title = stringResource(R.string.site_link_opening),
            navigation = TopBarNavigation(RespawnIcons.arrowLeft, stringResource(R.string.action_back), onBack),
        )
        // The inner column fills what the bar leaves, and spacedBy with CenterVertically both puts
        // s3 between the spinner and the text and centres the pair vertically as one group.
        Column(
            modifier = Modifier.fillMaxSize().padding(RespawnSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LoadingIndicator()
            // The url is shown as given, centred and in the secondary text colour.
            Text(
                text = url,
                style = MaterialTheme.typography.bodySmall,
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
            )
        }
    }
}
