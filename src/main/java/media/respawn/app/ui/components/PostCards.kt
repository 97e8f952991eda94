package media.respawn.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.MediaVideoOverlay
import media.respawn.app.ui.video.VideoPlace
import media.respawn.shared.api.models.MediaVideo

/** 16:9 artwork ratio. */
private const val COVER_RATIO = 16f / 9f

/** Neutral background behind covers and in place of a missing one. */
val CoverPlaceholder = Color(0xFF2A2630)

/** Hero-card artwork scrim: clear at the top, darkening to near-opaque towards the title block at the bottom. */
private val HeroScrim = Brush.verticalGradient(
    0.0f to Color.Transparent,
    0.55f to Color.Black.copy(alpha = 0.4f),
    1.0f to Color.Black.copy(alpha = 0.85f),
)

/** Slightly muted white for the hero card's meta row, to sit back from the headline. */
private val HeroMetaColor = Color.White.copy(alpha = 0.8f)

/** Minimum hero height only — actual height grows to fit the tag + title + meta stack. */
private val HeroMinHeight = 300.dp

/** Fixed cover size for [PostRowCard]. */
private val RowCoverWidth = 96.dp
private val RowCoverHeight = 72.dp

/**
 * Hero featured-post card: full-bleed cover artwork → dark scrim → foreground stack painted
 * over it at the bottom (tags, title, meta row).
 */
@Composable
fun PostHeroCard(
    post: PostCardUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cover: CardCover? = null,
) {
    // Modifier order matters here. clip comes before background so the placeholder colour follows
    // the rounded shape, and before clickable so the ripple is clipped too. Every layer below uses
    // matchParentSize, which adds nothing to measurement, so the height is the foreground Column's
    // height but never less than HeroMinHeight.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = HeroMinHeight)
            .clip(MaterialTheme.shapes.large)
            .background(CoverPlaceholder)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.BottomStart,
    ) {
        if (cover != null) {
            Image(
                painter = cover.picture,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
            // The video overlay is composed after the picture, so it paints over it at the same
            // size. Without a video, the picture alone shows.
            cover.video?.let { MediaVideoOverlay(it, VideoPlace.Cover, true, Modifier.matchParentSize()) }
        }
        // The scrim is painted even without a cover, so the white title and muted meta get the
        // same backing over the plain placeholder as over artwork. It is drawn after the picture
        // and video and before the text, which keeps it between them.
        Box(Modifier.matchParentSize().background(HeroScrim))

        Column(
            modifier = Modifier.padding(RespawnSpacing.s4),
            horizontalAlignment = Alignment.Start,
        ) {
            // With neither tag set, this Row is empty and takes no space, so the title's vertical
            // padding is the only gap above it.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                post.tag?.let { RespawnTag(label = it, style = TagStyle.HeroLime) }
                post.seriesTag?.let { RespawnTag(label = it, style = TagStyle.HeroLavender) }
            }
            // Stays white over the artwork scrim, whether or not a cover image is present.
            Text(
                text = post.title,
                style = MaterialTheme.typography.headlineSmall,
                color = Color.White,
                modifier = Modifier.padding(vertical = 10.dp).semantics { heading() },
            )
            // A read post passes null counters, so only the items are shown. An unread post keeps
            // its counters with the vote forced to None. The avatar slot exists only when an
            // author is present.
            PostMeta(
                parts = listOfNotNull(post.author, post.date, post.readMarker),
                // Read posts drop the counters; the vote state is never shown on the cover.
                counters = post.counters.takeIf { post.readMarker == null }?.copy(ownVote = VoteState.None),
                color = HeroMetaColor,
                counterColor = RespawnTheme.colors.heroLime,
                leadingAvatar = post.author?.let { author ->
                    { RespawnAvatar(author, size = AvatarSize.ExtraSmall, tone = AvatarTone.OnCover) }
                },
            )
        }
    }
}

/**
 * Medium card: cover on top, then tag → title → meta, all left-aligned. Read posts use a muted
 * title via [PostTitle] instead of an opacity fade.
 */
@Composable
fun PostCard(
    post: PostCardUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cover: CardCover? = null,
) {
    // Any non-null read marker counts as read, whatever its text.
    val read = post.readMarker != null
    PostCardContainer(onClick, modifier) {
        Column(
            modifier = Modifier.padding(RespawnSpacing.s3),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // Height follows width at 16:9. For example, a 320dp-wide column gives a 180dp cover.
            Cover(cover, Modifier.fillMaxWidth().aspectRatio(COVER_RATIO))
            // A read post's tag switches to the neutral style along with the muted title.
            post.tag?.let { RespawnTag(label = it, style = if (read) TagStyle.Neutral else TagStyle.Solid) }
            PostTitle(post.title, MaterialTheme.typography.titleMedium, read)
            // Counters sit on the meta row for unread posts; a read post hides them and shows just
            // the read label in the meta.
            PostMeta(
                parts = listOfNotNull(post.author, post.date, post.readMarker),
                counters = post.counters.takeUnless { read },
            )
        }
    }
}

/**
 * Wide horizontal strip: tag, title and meta on the left, a fixed-size cover thumbnail on the right.
 */
@Composable
fun PostRowCard(
    post: PostCardUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cover: CardCover? = null,
) {
    val read = post.readMarker != null
    PostCardContainer(onClick, modifier) {
        Row(
            modifier = Modifier.padding(RespawnSpacing.s3),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        ) {
            // weight(1f) gives the text everything left after the fixed cover width and the s3
            // gap, so long titles wrap instead of pushing the cover out.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                post.tag?.let { RespawnTag(label = it, style = if (read) TagStyle.Neutral else TagStyle.Solid) }
                PostTitle(title = post.title, style = MaterialTheme.typography.titleSmall, read = read, modifier = Modifier.padding(top = 6.dp, bottom = RespawnSpacing.s2))
                PostMeta(
                    parts = listOfNotNull(post.author, post.date, post.readMarker),
                    counters = post.counters.takeUnless { read },
                )
            }
            // This slot is a fixed 96×72dp (4:3), not 16:9, so ContentScale.Crop trims the sides
            // of a 16:9 picture to fill it.
            Cover(cover, Modifier.size(RowCoverWidth, RowCoverHeight))
        }
    }
}

/** Shared "news card" container: hairline outlined card, no shadow, clickable. */
@Composable
private fun PostCardContainer(
    onClick: () -> Unit,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // fillMaxWidth is appended after the caller's modifier. Every elevation state is 0dp, so
    // pressing, focus, hover or drag never adds a shadow.
    OutlinedCard(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.outlinedCardColors(containerColor = RespawnTheme.colors.card, contentColor = RespawnTheme.colors.textPrimary),
        border = BorderStroke(1.dp, RespawnTheme.colors.divider),
        elevation = CardDefaults.outlinedCardElevation(defaultElevation = 0.dp, pressedElevation = 0.dp, focusedElevation = 0.dp, hoveredElevation = 0.dp, draggedElevation = 0.dp, disabledElevation = 0.dp),
    ) { content() }
}

/** Card title that de-emphasizes (not fades out) once read — colour + weight, never overall opacity. */
@Composable
private fun PostTitle(title: String, style: TextStyle, read: Boolean, modifier: Modifier = Modifier) {
    // A null fontWeight leaves the style's own weight in place for unread titles. Only read titles
    // are set to W500.
    Text(
        text = title,
        style = style,
        color = if (read) RespawnTheme.colors.textSecondary else RespawnTheme.colors.textPrimary,
        fontWeight = if (read) FontWeight.W500 else null,
        modifier = modifier.semantics { heading() },
    )
}

/** Shared cover slot: the cover picture (optionally with its video over it) or the neutral placeholder. */
@Composable
private fun Cover(cover: CardCover?, modifier: Modifier) {
    // The caller's modifier carries the size, and clip comes before background, so the placeholder
    // colour and the picture both follow the small rounded shape.
    val base = modifier.clip(MaterialTheme.shapes.small).background(CoverPlaceholder)
    if (cover != null) {
        Box(base, contentAlignment = Alignment.TopStart) {
            Image(
                painter = cover.picture,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
            cover.video?.let { MediaVideoOverlay(it, VideoPlace.Cover, true, Modifier.matchParentSize()) }
        }
    } else {
        // The Spacer gets the same sized, clipped and coloured modifier, so a card without a cover
        // keeps the same layout as one with a cover.
        Spacer(base)
    }
}

@ComponentPreviews
@Composable
private fun PostCardsPreview() {
    // These counters are shared by the medium card and the first row card. The hero card gets its
    // own likes-only counters.
    val counters = PostCounters(votes = 12, comments = 3, views = 127_799, contentDescription = postCountersDescription(12, 3, 127_799))
    PreviewSurface {
        // No cover is passed, so the placeholder colour shows under the scrim.
        PostHeroCard(
            post = PostCardUi(
                title = "Оказывается, одна из лучших RPG последних лет обязана «Атаке титанов»",
                date = "30 июл",
                author = "Иван Петров",
                tag = "Видеоигры",
                seriesTag = "Clair Obscur",
                counters = PostCounters(votes = 7, contentDescription = postCountersDescription(7)),
            ),
            onClick = {},
        )
        PostCard(
            post = PostCardUi(
                title = "50 лучших градостроительных симуляторов на ПК: во что поиграть в 2026 году",
                date = "28 июл",
                author = "Анна Смирнова",
                tag = "Видеоигры",
                counters = counters,
            ),
            onClick = {},
        )
        PostRowCard(
            post = PostCardUi(
                title = "«Ностромо» в «Чужом» — один из самых страшных кораблей в истории кино",
                date = "2 авг",
                author = "Олег Соколов",
                tag = "Кино и сериалы",
                counters = counters,
            ),
            onClick = {},
        )
        // This card is read, so it shows the read label in the meta row with no counters and a
        // muted title and tag.
        PostRowCard(
            post = PostCardUi(
                title = "В Японии открыли настоящий лагерь из «Фрирен»",
                date = "31 июл",
                author = "Иван Петров",
                tag = "Аниме",
                readMarker = stringResource(R.string.post_read),
            ),
            onClick = {},
        )
        Spacer(Modifier.height(RespawnSpacing.s2))
    }
}

/** Cards with a video cover, rendered in inspection mode. */
@ComponentPreviews
@Composable
private fun PostCardsVideoPreview() {
    // One cover, with a flat-colour picture and a muted video, is reused by all three card types.
    val cover = CardCover(
        picture = ColorPainter(Color(0xFF5B6B8C)),
        video = MediaVideo("https://media.example.invalid/cover.mp4", width = 1280, height = 720, durationMs = 6_000, hasAudio = false),
    )
    // Inspection mode is provided around every card in this preview, so each video overlay
    // composes as it does in tooling.
    CompositionLocalProvider(LocalInspectionMode provides true) {
        PreviewSurface {
            PostHeroCard(
                post = PostCardUi(title = "Трейлер, который крутится на обложке", date = "30 июл", tag = "Видеоигры"),
                onClick = {},
                cover = cover,
            )
            PostCard(
                post = PostCardUi(title = "Обложка-«гифка» в большой карточке", date = "28 июл", tag = "Видеоигры"),
                onClick = {},
                cover = cover,
            )
            PostRowCard(
                post = PostCardUi(title = "И в строке ленты", date = "2 авг", tag = "Кино и сериалы"),
                onClick = {},
                cover = cover,
            )
        }
    }
}
