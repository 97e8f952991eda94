package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.video.VideoFrameDecoder
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.VideoHost
import media.respawn.app.ui.video.VideoSpec
import media.respawn.app.ui.video.VideoSurface
import media.respawn.app.ui.video.rememberVideoWatch
import media.respawn.app.ui.video.videoFit
import media.respawn.app.ui.video.videoWatch

/**
 * Round play badge shown over a comment video that is not playing.
 */
@Composable
private fun PlayMark() {
    val colors = RespawnTheme.colors
    Box(
        modifier = Modifier.size(RespawnSpacing.s12).clip(CircleShape).background(colors.card),
        contentAlignment = Alignment.Center,
    ) {
        // Null description because the badge is decorative; the clickable parent carries the
        // spoken label.
        Icon(RespawnIcons.PlayFilled, null, tint = colors.textPrimary)
    }
}

/**
 * A video attached to a comment: tapping it toggles playback in place, and a video that
 * failed to load falls back to [VideoFailed], which opens it through [onOpen].
 */
@Composable
private fun CommentVideo(
    url: String,
    key: String,
    videos: VideoHost,
    description: String,
    onOpen: () -> Unit,
    modifier: Modifier,
) {
    val slots = videos.slots
    // The spec is rebuilt only when the url changes. With autoplay off, playback starts only from
    // a tap.
    val spec = remember(url) { VideoSpec(url, autoplay = false, disposeOnDetach = true) }
    val watch = rememberVideoWatch(videos, key, spec, isRelevant = true, inert = true)
    // Remembered per description, so the semantics block is rebuilt only when the text changes.
    val labels: SemanticsPropertyReceiver.() -> Unit =
        remember(description) { { contentDescription = description } }
    // A failed video returns before any playback lookup, so only the fallback is shown. It keeps
    // the same watch and labels so the host still tracks this key.
    if (slots.isFailed(key)) {
        VideoFailed(onOpen, modifier.videoWatch(watch).semantics(false, labels))
        return
    }
    val playback = videos.playbackOf(key)
    // A missing playback counts as not showing, so the play badge and the play label appear until
    // a player is attached and unpaused.
    val showing = playback != null && !slots.isPaused(key)
    val cd =
        stringResource(if (showing) R.string.video_pause else R.string.video_play)
    // Remembered per slots and key, so the click handler keeps its identity across recompositions.
    val toggle = remember(slots, key) { { slots.toggle(key) } }
    Box(
        modifier = modifier
            .videoWatch(watch)
            // Tapping toggles playback of this video.
            .clickable(onClickLabel = cd, role = Role.Button, onClick = toggle)
            .semantics(false, labels),
        contentAlignment = Alignment.Center,
    ) {
        if (playback != null) {
            VideoSurface(
                player = playback.player,
                visible = true,
                modifier = Modifier.matchParentSize().videoFit(playback.aspect, fill = true),
            )
        }
        // Drawn after the surface, the poster covers it until the first frame renders, so no blank
        // surface shows in between.
        if (playback == null || !playback.rendered) VideoPoster(url)
        if (!showing) PlayMark()
    }
}

/**
 * A frame decoded from the video, holding the place until playback renders.
 */
@Composable
private fun VideoPoster(url: String) {
    val context = LocalContext.current
    val frame = remember(context, url) {
        ImageRequest.Builder(context).data(url).decoderFactory(VideoFrameDecoder.Factory()).build()
    }
    AsyncImage(
        model = frame,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}
