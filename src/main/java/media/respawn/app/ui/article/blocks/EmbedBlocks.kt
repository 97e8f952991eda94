package media.respawn.app.ui.article.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import coil3.compose.AsyncImage
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.VideoPlatformId
import media.respawn.shared.api.models.VideoEmbedBlock

/** The dark stage behind a clip. */
private val VideoBackground = Color(0xFF0E0D12)

/**
 * The poster is drawn at 55% opacity over the dark stage so the white play button stays readable.
 */
private const val PREVIEW_ALPHA = 0.55f

/**
 * A linked video: the player loads only after the reader taps. Platforms that can't be played
 * inline get a link card or an on-site plate instead.
 */
@Composable
fun VideoEmbedView(block: VideoEmbedBlock) {
    // Derived once per block.
    val presentation = remember(block) { embedPresentationOf(block) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        when (presentation) {
            is EmbedPresentation.Player -> PlayerCard(presentation)
            is EmbedPresentation.ExternalCard -> ExternalPostCard(presentation)
            EmbedPresentation.OnSite -> OnSitePlate()
            EmbedPresentation.Hidden -> Unit
        }
        // Hidden draws nothing at all, caption included. A blank caption is never shown.
        if (presentation != EmbedPresentation.Hidden && block.caption.isNotBlank()) {
            Caption(block.caption)
        }
    }
}

/**
 * One card, two states — idle poster, then the live player — so the 16:9 box keeps one size and
 * the article doesn't jump when the reader taps. The player is host-supplied ([BlockEnvironment.embedPlayer]).
 */
@Composable
private fun PlayerCard(player: EmbedPresentation.Player) {
    // Keyed on the URL so a recycled slot can't inherit another video's "playing" state.
    val ctx = LocalBlockEnvironment.current
    // Saveable, so a poster-or-player choice survives recreation for the same URL. The stop
    // handler below resets it to false first.
    var playing by rememberSaveable(player.playerUrl) { mutableStateOf(false) }
    val frame = Modifier
        .fillMaxWidth()
        .aspectRatio(16f / 9f)
        .clip(MaterialTheme.shapes.medium)
        .background(VideoBackground)

    if (playing) {
        // Once the host is stopped, the player is torn down back to the poster.
        LifecycleEventEffect(Lifecycle.Event.ON_STOP) { playing = false }
        ctx.embedPlayer(player, frame)
        // The poster branch below is skipped, so the player fills the same 16:9 frame alone.
        return
    }

    val platform = platformName(player.platform)
    // The platform name is spliced into the label, so screen readers say what will load.
    val playLabel = stringResource(R.string.article_video_play, platform)
    Box(
        modifier = frame.clickable(role = Role.Button) { playing = true }.clearAndSetSemantics {
            contentDescription = playLabel
            role = Role.Button
            onClick { playing = true; true }
        },
        contentAlignment = Alignment.Center,
    ) {
        // With no preview, the bare dark stage shows behind the button.
        player.previewUrl?.let { url ->
            // Dimmed poster behind the play button.
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.matchParentSize().alpha(PREVIEW_ALPHA),
                contentScale = ContentScale.Crop,
            )
        }
        // Box children stack in order, so the chip and then the play button are drawn above the
        // poster.
        PlatformPlate(
            platform = player.platform,
            name = platform,
            modifier = Modifier.align(Alignment.TopStart).padding(10.dp),
        )
        Box(
            modifier = Modifier
                .size(60.dp)
                .background(OverlayScrim, CircleShape)
                .border(1.dp, Color.White.copy(alpha = 0.2f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Nudged right so the triangle looks centred in the circle.
            Icon(
                imageVector = RespawnIcons.playFilled,
                contentDescription = null,
                modifier = Modifier.padding(start = 3.dp).size(24.dp),
                tint = Color.White,
            )
        }
    }
}

/** Platform chip pinned to the corner, so the reader knows what they're about to load. */
@Composable
private fun PlatformPlate(platform: VideoPlatformId, name: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.height(24.dp)
            .background(OverlayScrim, MaterialTheme.shapes.small)
            .padding(start = 6.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The 16×12 dp plate holds either a 7 dp icon or a 7 dp lettermark.
        Box(
            modifier = Modifier.size(16.dp, 12.dp).background(brandColor(platform), RoundedCornerShape(3.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // YouTube's chip draws the play icon instead of its lettermark.
            if (platform == VideoPlatformId.Youtube) {
                Icon(RespawnIcons.playFilled, null, Modifier.size(7.dp), tint = Color.White)
            } else {
                Text(brandMark(platform), color = Color.White, style = brandMarkStyle())
            }
        }
        Text(
            name,
            color = Color.White,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * A post we link, never embed: a brand-coloured plate naming the source and the host we're
 * about to leave for.
 */
@Composable
private fun ExternalPostCard(card: EmbedPresentation.ExternalCard) {
    val colors = RespawnTheme.colors
    val ctx = LocalBlockEnvironment.current
    val shape = MaterialTheme.shapes.medium
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(colors.card, shape)
            .border(1.dp, colors.dividerStrong, shape)
            .clickable(role = Role.Button) { ctx.onLink(LinkTarget.ExternalApp(card.url)) }
            .padding(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        Box(
            modifier = Modifier.size(40.dp).background(brandColor(card.platform), shape),
            contentAlignment = Alignment.Center,
        ) {
            // Telegram has an icon; the other platforms get a lettermark.
            if (card.platform == VideoPlatformId.Telegram) {
                // The 20 dp icon sits centred in a 40 dp plate.
                Icon(RespawnIcons.send, null, Modifier.size(20.dp), tint = Color.White)
            } else {
                Text(brandMark(card.platform), color = Color.White, style = brandMarkStyle(size = 15.dp))
            }
        }
        // Takes only the width left over, so the trailing external icon is never squeezed out by a
        // long URL.
        Column(Modifier.weight(1f)) {
            Text(externalTitle(card.platform), color = colors.textPrimary, style = MaterialTheme.typography.titleSmall)
            Text(
                text = card.url.substringAfter("://"),
                color = colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
            )
        }
        // Marks the card as leaving the app.
        Icon(RespawnIcons.external, null, Modifier.size(20.dp), tint = colors.textMuted)
    }
}

/** Platform brand colours; kept out of [RespawnTheme] since they don't follow the theme. */
private fun brandColor(platform: VideoPlatformId): Color = when (platform) {
    VideoPlatformId.Youtube -> Color(0xFFFF0033)
    VideoPlatformId.Rutube, VideoPlatformId.Vk -> Color(0xFF0077FF)
    VideoPlatformId.Telegram -> Color(0xFF229ED9)
    // This is the same value as VideoBackground, shared with Unknown below.
    VideoPlatformId.Twitter -> Color(0xFF0E0D12)
    VideoPlatformId.Reddit -> Color(0xFFFF4500)
    VideoPlatformId.Twitch -> Color(0xFF9146FF)
    is VideoPlatformId.Unknown -> Color(0xFF0E0D12)
}

/**
 * Lettermark style sized from dp, so the mark keeps fitting its plate whatever the font scale.
 */
@Composable
private fun brandMarkStyle(size: Dp = 7.dp): TextStyle = MaterialTheme.typography.labelSmall.copy(
    fontSize = with(LocalDensity.current) { size.toSp() },
    fontWeight = FontWeight.ExtraBold,
    lineHeight = with(LocalDensity.current) { size.toSp() },
)

/** Short lettermark shown on a platform's brand plate. */
private fun brandMark(platform: VideoPlatformId): String = when (platform) {
    // The chip draws an icon for YouTube, so this mark is only used by the link card.
    VideoPlatformId.Youtube -> "▶"
    VideoPlatformId.Rutube -> "R"
    VideoPlatformId.Vk -> "VK"
    VideoPlatformId.Telegram -> "TG"
    VideoPlatformId.Twitter -> "X"
    VideoPlatformId.Reddit -> "r/"
    VideoPlatformId.Twitch -> "Tw"
    is VideoPlatformId.Unknown -> "?"
}

/**
 * Unknown platforms show their raw id untranslated, both in the chip and in the play button's
 * spoken label.
 */
@Composable
private fun platformName(platform: VideoPlatformId): String = when (platform) {
    VideoPlatformId.Youtube -> stringResource(R.string.platform_youtube)
    VideoPlatformId.Rutube -> stringResource(R.string.platform_rutube)
    VideoPlatformId.Vk -> stringResource(R.string.platform_vk_video)
    VideoPlatformId.Telegram -> stringResource(R.string.platform_telegram)
    VideoPlatformId.Twitter -> stringResource(R.string.platform_x)
    VideoPlatformId.Reddit -> stringResource(R.string.platform_reddit)
    VideoPlatformId.Twitch -> stringResource(R.string.platform_twitch)
    is VideoPlatformId.Unknown -> platform.raw
}

/** A card is named for its origin because it is *about* the origin: the post exists over there. */
@Composable
private fun externalTitle(platform: VideoPlatformId): String = when (platform) {
    // Other platforms fall back to the "video on <platform>" wording.
    VideoPlatformId.Telegram -> stringResource(R.string.article_post_telegram)
    VideoPlatformId.Twitter -> stringResource(R.string.article_post_x)
    VideoPlatformId.Reddit -> stringResource(R.string.article_post_reddit)
    else -> stringResource(R.string.article_video_on, platformName(platform))
}
