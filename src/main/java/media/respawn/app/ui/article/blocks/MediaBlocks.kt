/*
 * Renders article media: a standalone image block and a paged gallery, both drawing each picture
 * through ArticleImage, which loads a URL picked for a slot width via Coil, shows an alert icon if
 * loading fails and can stack a video overlay on top. ImageBlockView and GalleryView derive that
 * slot width from the window width, and topLevel decides whether they add gutters or go
 * full-bleed. In the gallery, one pager state drives the slide counter, the dots and which slide
 * is passed as current. OverlayScrim is shared by the gallery counter and OverlayCircle.
 */
package media.respawn.app.ui.article.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter

import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.MediaVideoOverlay
import media.respawn.app.ui.video.VideoPlace
import media.respawn.shared.api.models.GalleryBlock
import media.respawn.shared.api.models.ImageBlock
import media.respawn.shared.api.models.ResolvedMedia

/**
 * Shared by the gallery counter badge and OverlayCircle, so changing it restyles both.
 */
val OverlayScrim = Color(0xB80E0D12)

/**
 * One [ResolvedMedia] displayed with Coil, its URL picked for [slotWidthPx] (see [imageUrlFor]).
 * [modifier] lays out the frame; the image inside scales per [contentScale].
 *
 * When [media] carries a video variant and a [videoPlace] is given, a [MediaVideoOverlay]
 * is layered over the still.
 *
 * On a load failure this shows a centered muted alert glyph on the contrast background rather
 * than collapsing the frame.
 */
@Composable
fun ArticleImage(
    media: ResolvedMedia,
    contentDescription: String?,
    slotWidthPx: Int,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    videoPlace: VideoPlace? = null,
    currentSlide: Boolean = true,
) {
    val colors = RespawnTheme.colors
    // Keyed on both inputs, so the same media at a new window width yields a freshly picked URL.
    val url = remember(media, slotWidthPx) { imageUrlFor(media, slotWidthPx) }
    // Keyed on url so a new URL starts with the error flag cleared; without the key, a previous
    // image's failure icon would stay shown.
    var failed by remember(url) { mutableStateOf(false) }
    Box(
        modifier = modifier.background(colors.contrast),
        contentAlignment = Alignment.Center,
    ) {
        // onState assigns failed on every state change, so a later Loading or Success clears the
        // icon again; matchParentSize makes the frame's size come from modifier, not from the
        // loaded picture.
        AsyncImage(
            model = url,
            contentDescription = contentDescription,
            onState = { failed = it is AsyncImagePainter.State.Error },
            contentScale = contentScale,
            modifier = Modifier.matchParentSize(),
        )
        // Declared after the image so it draws on top, centered by the Box's contentAlignment over
        // the contrast background.
        if (failed) {
            Icon(
                imageVector = RespawnIcons.alert,
                contentDescription = stringResource(R.string.article_image_failed),
                tint = colors.textMuted,
                modifier = Modifier.size(24.dp),
            )
        }
        // Copied to a local so the null check smart-casts for the overlay call.
        val video = media.video
        if (video != null && videoPlace != null) {
            // The overlay fills only when the still is cropped; with ContentScale.Fit it gets crop
            // = false.
            MediaVideoOverlay(
                video = video,
                place = videoPlace,
                crop = contentScale == ContentScale.Crop,
                current = currentSlide,
                modifier = Modifier.matchParentSize(),
            )
        }
    }
}

/**
 * The slot width passed to [ArticleImage]: the containing window's width in pixels, not the
 * block's own measured width.
 */
@Composable
fun windowWidthPx(): Int = LocalWindowInfo.current.containerSize.width

/** A standalone image block: width per its [ImageWidth], full-bleed when full width at the top level, caption below. */
@Composable
fun ImageBlockView(
    block: ImageBlock,
    topLevel: Boolean,
) {
    // A block without media renders nothing, caption included.
    val media = block.media ?: return
    val width = imageWidthOf(block)
    // Full-bleed only for a full-width image at the top level.
    val fullBleed = topLevel && width == ImageWidth.Full
    // Full and Fixed both request a URL for the whole window width; only Share scales it, e.g. a
    // 1080 px window with fraction 0.5 gives a slot width of 540.
    val windowWidthPx = windowWidthPx()
    // For Fixed, widthIn caps the width and fillMaxWidth then fills up to that cap, so narrow
    // screens shrink the image below px.
    val (sizeModifier, slotWidthPx) = when (width) {
        ImageWidth.Full -> Modifier.fillMaxWidth() to windowWidthPx
        is ImageWidth.Share ->
            Modifier.fillMaxWidth(fraction = width.fraction) to (windowWidthPx * width.fraction).toInt()
        is ImageWidth.Fixed ->
            Modifier.widthIn(max = width.px.dp).fillMaxWidth() to windowWidthPx
    }
    // Full-bleed images keep square corners so they meet the screen edges.
    val imageShape = if (fullBleed) RectangleShape else MaterialTheme.shapes.medium
    // Gutter padding is skipped when full-bleed so the image reaches the edges; the caption then
    // adds its own gutter below.
    val columnWidth = Modifier
        .fillMaxWidth()
        .then(if (topLevel && !fullBleed) Modifier.padding(horizontal = RespawnSpacing.gutter) else Modifier)
    Column(
        modifier = columnWidth,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Height follows the media's aspect ratio, falling back to 1.5, so a 360 dp wide image
        // with no ratio is 240 dp tall.
        ArticleImage(
            media = media,
            contentDescription = block.altText,
            slotWidthPx = slotWidthPx,
            videoPlace = VideoPlace.Body,
            modifier = sizeModifier
                .aspectRatio(aspectRatioOf(media) ?: DEFAULT_ASPECT)
                .clip(imageShape),
        )
        // A blank or whitespace-only caption is omitted, so no 6 dp gap is added under the image.
        if (block.caption.isNotBlank()) {
            Caption(
                text = block.caption,
                modifier = Modifier.padding(horizontal = if (fullBleed) RespawnSpacing.gutter else 0.dp),
            )
        }
    }
}

/**
 * Centered muted caption that fills the width it is given; callers supply any horizontal padding.
 */
@Composable
fun Caption(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall.copy(
            fontSize = 13.sp,
            lineHeight = 18.sp,
        ),
        color = RespawnTheme.colors.textMuted,
        textAlign = TextAlign.Center,
        modifier = modifier.fillMaxWidth(),
    )
}

/**
 * Extra end padding so part of the next slide stays visible; the counter's end offset also
 * includes it.
 */
private val GalleryPeek = 24.dp
private val GallerySpacing = 8.dp
/**
 * Above this many images the dots are hidden and only the counter shows position.
 */
private const val MAX_DOTS = 12
private const val DEFAULT_ASPECT = 1.5f

/**
 * A multi-image carousel: horizontal pager with a peek of the next slide, a position counter,
 * per-slide accessibility labels, and dot indicators up to [MAX_DOTS] slides.
 */
@Composable
fun GalleryView(block: GalleryBlock, topLevel: Boolean) {
    // Entries without media are dropped before counting, so page numbers, the counter and the dots
    // count only displayable images.
    val images = block.images.mapNotNull { it.media }
    if (images.isEmpty()) return
    val gutter = if (topLevel) RespawnSpacing.gutter else 0.dp
    // pageCount is a lambda, so it reads images.size each time the pager asks.
    val pagerState = rememberPagerState(pageCount = { images.size })
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        horizontalAlignment = Alignment.Start,
    ) {
        Box(modifier = Modifier) {
            // A single image gets no peek padding and fills the width between the gutters.
            HorizontalPager(
                state = pagerState,
                pageSpacing = GallerySpacing,
                contentPadding = PaddingValues(
                    start = gutter,
                    end = gutter + if (images.size > 1) GalleryPeek else 0.dp,
                ),
            ) { page ->
                val item = stringResource(R.string.article_gallery_item, page + 1, images.size)
                // Fit shows the whole picture letterboxed in a fixed 1.5 frame on the contrast
                // background, which also makes the video overlay non-cropping; slotWidthPx is the
                // full window width even though each slide is narrower. The semantics modifier
                // puts the position label on the frame while the alt text still goes to the image.
                ArticleImage(
                    media = images[page],
                    contentDescription = images[page].alt,
                    slotWidthPx = windowWidthPx(),
                    contentScale = ContentScale.Fit,
                    videoPlace = VideoPlace.Body,
                    currentSlide = page == pagerState.currentPage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(DEFAULT_ASPECT)
                        .clip(MaterialTheme.shapes.medium)
                        .semantics { contentDescription = item },
                )
            }
            // The counter sits at the Box's top end, offset by gutter plus peek plus 10 dp so it
            // lands inside the current slide's corner rather than over the peek; the first padding
            // offsets it and the second pads the scrim background.
            if (images.size > 1) {
                val label = stringResource(
                    R.string.article_gallery_counter,
                    pagerState.currentPage + 1,
                    images.size,
                )
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W600),
                    color = Color.White,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 10.dp, end = gutter + GalleryPeek + 10.dp)
                        .background(OverlayScrim, MaterialTheme.shapes.small)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                )
            }
        }
        // Dots appear only for 2 to 12 images; 13 images show the counter alone.
        if (images.size in 2..MAX_DOTS) {
            GalleryDots(count = images.size, current = pagerState.currentPage)
        }
        if (block.caption.isNotBlank()) {
            Caption(block.caption, modifier = Modifier.padding(horizontal = gutter))
        }
    }
}

@Composable
private fun GalleryDots(count: Int, current: Int) {
    // Each dot is 6 dp high with a 3 dp corner radius, making inactive dots circles and the active
    // one a 16 dp pill.
    val colors = RespawnTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // If current matches no index, every dot is drawn inactive.
        repeat(count) { index ->
            val active = index == current
            Box(
                modifier = Modifier
                    .height(6.dp)
                    .width(if (active) 16.dp else 6.dp)
                    .background(
                        if (active) colors.primary else colors.dividerStrong,
                        RoundedCornerShape(3.dp),
                    ),
            )
        }
    }
}

/**
 * A circular translucent control over media: a dark scrim circle of [size] with [content]
 * centered inside.
 */
@Composable
fun OverlayCircle(size: Dp, content: @Composable () -> Unit) {
    // Size and scrim are applied before content, so content is centered inside a circle exactly
    // size across.
    Box(
        modifier = Modifier
            .size(size)
            .background(OverlayScrim, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}
