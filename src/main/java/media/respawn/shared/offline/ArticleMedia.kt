/*
 * Finds and rewrites every picture an article refers to. withMedia walks the cover, the author
 * avatar, the body blocks, poll option images and game logos, and rebuilds the article through
 * copy with each picture passed through a transform. Container blocks recurse, so pictures nested
 * in lists, quotes, highlights or table cells are reached too. mediaToSave uses this walk only to
 * collect pictures, while withSavedPictures uses it to point saved pictures at local files.
 */
package media.respawn.shared.offline

import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.ArticleAuthor
import media.respawn.shared.api.models.ArticleGame
import media.respawn.shared.api.models.AuthoredQuoteBlock
import media.respawn.shared.api.models.Block
import media.respawn.shared.api.models.BlockquoteBlock
import media.respawn.shared.api.models.BlocksDocument
import media.respawn.shared.api.models.BulletListBlock
import media.respawn.shared.api.models.CalendarRelease
import media.respawn.shared.api.models.CodeBlock
import media.respawn.shared.api.models.GalleryBlock
import media.respawn.shared.api.models.GalleryImage
import media.respawn.shared.api.models.GameCalendarBlock
import media.respawn.shared.api.models.HeadingBlock
import media.respawn.shared.api.models.HighlightBlock
import media.respawn.shared.api.models.HorizontalRuleBlock
import media.respawn.shared.api.models.ImageBlock
import media.respawn.shared.api.models.ListItem
import media.respawn.shared.api.models.MediaVariant
import media.respawn.shared.api.models.OrderedListBlock
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.Poll
import media.respawn.shared.api.models.PollOption
import media.respawn.shared.api.models.PostLinkBlock
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.TableBlock
import media.respawn.shared.api.models.TableCell
import media.respawn.shared.api.models.TableRow
import media.respawn.shared.api.models.UnknownBlock
import media.respawn.shared.api.models.VideoEmbedBlock

/** Every distinct picture the article references, first occurrence per URL. */
public fun Article.mediaToSave(): List<ResolvedMedia> {
    // A LinkedHashMap keeps the order in which pictures are first met, and getOrPut keeps the
    // first entry for a URL, so later duplicates with other variants are ignored.
    val seen = LinkedHashMap<String, ResolvedMedia>()
    // The rebuilt article is thrown away; the walk runs only to fill seen.
    withMedia { media -> seen.getOrPut(media.url) { media } }
    return seen.values.toList()
}

/**
 * Null picture slots stay null and the transform is never called for them; each non-null picture
 * is replaced by whatever the transform returns.
 */
public fun Article.withMedia(transform: (ResolvedMedia) -> ResolvedMedia): Article =
    copy(
        cover = cover?.let(transform),
        author = author.copy(avatar = author.avatar?.let(transform)),
        body = body.copy(blocks = body.blocks.map { it.withMedia(transform) }),
        poll = poll?.withMedia(transform),
        games = games.map { game -> game.copy(logo = game.logo?.let(transform)) },
    )

/**
 * The when has no else branch, so a new Block subtype must be added here before this compiles.
 * Text-only blocks are returned unchanged, and a null release list in a game calendar stays null.
 */
private fun Block.withMedia(transform: (ResolvedMedia) -> ResolvedMedia): Block = when (this) {
    is ImageBlock -> copy(media = media?.let(transform))
    is GalleryBlock -> copy(images = images.map { image -> image.copy(media = image.media?.let(transform)) })
    is GameCalendarBlock -> copy(releases = releases?.map { entry -> entry.copy(logo = entry.logo?.let(transform)) })
    is BulletListBlock -> copy(items = items.map { it.withMedia(transform) })
    is OrderedListBlock -> copy(items = items.map { it.withMedia(transform) })
    is BlockquoteBlock -> copy(blocks = blocks.map { it.withMedia(transform) })
    is HighlightBlock -> copy(blocks = blocks.map { it.withMedia(transform) })
    is AuthoredQuoteBlock -> copy(blocks = blocks.map { it.withMedia(transform) })
    is TableBlock -> copy(rows = rows.map { row ->
        row.copy(cells = row.cells.map { cell -> cell.copy(blocks = cell.blocks.map { it.withMedia(transform) }) })
    })
    is ParagraphBlock, is HeadingBlock, is CodeBlock, is HorizontalRuleBlock,
    is PostLinkBlock, is VideoEmbedBlock, is UnknownBlock -> this
}

private fun Poll.withMedia(transform: (ResolvedMedia) -> ResolvedMedia): Poll =
    copy(options = options.map { option -> option.copy(image = option.image?.let(transform)) })

/**
 * List items hold blocks, so this recurses back into Block.withMedia.
 */
private fun ListItem.withMedia(transform: (ResolvedMedia) -> ResolvedMedia): ListItem =
    copy(blocks = blocks.map { it.withMedia(transform) })

/**
 * The variant to fetch for [widthPx] pixels: the smallest one at least that wide.
 * When no variant is wide enough, the source URL is used.
 */
public fun variantUrlFor(media: ResolvedMedia, widthPx: Int): String {
    // For example, with variant widths 1280, 320 and 640 and widthPx 500, sorting gives 320, 640,
    // 1280 and 640 is chosen. A widthPx of 2000, or an empty variant list, falls back to the
    // source URL. Because the sort is stable, the earlier of two equal widths wins.
    val fits = media.variants
        .sortedBy { it.width }
        .firstOrNull { it.width >= widthPx }
        ?.url
    return fits ?: media.url
}

/** The picture pointing at the local file at [path], with no variants. */
public fun localMedia(media: ResolvedMedia, path: String): ResolvedMedia =
    media.copy(url = "file://$path", variants = emptyList())

/** Every picture with a saved file now renders from that file; the rest keep their network URL. */
public fun Article.withSavedPictures(files: Map<String, String>): Article {
    // An empty map returns the same instance and skips the walk.
    if (files.isEmpty()) return this
    return withMedia { media ->
        files[media.url]?.let { path -> localMedia(media, path) } ?: media
    }
}
