package media.respawn.app.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons

/** A plain top bar with [title] and a back arrow, as profile previews frame their content. */
@Composable
fun PrimaryBackHeader(title: String, onBack: () -> Unit, modifier: Modifier = Modifier) {
    RespawnTopAppBar(
        title = title,
        modifier = modifier,
        navigation = TopBarNavigation(
            icon = RespawnIcons.arrowLeft,
            contentDescription = stringResource(R.string.action_back),
            onClick = onBack,
        ),
    )
}
