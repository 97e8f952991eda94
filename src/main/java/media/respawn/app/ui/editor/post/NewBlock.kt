/*
 * Lists the blocks the add-block sheet can insert, each with its tile label and the BlockGroup it
 * belongs to. The entries are declared text first, then media, then embeds. Code that walks the
 * entries in order therefore meets the groups in the order BlockGroup lists them.
 */
package media.respawn.app.ui.editor.post

import androidx.annotation.StringRes
import media.respawn.app.R

/** A block the add-block sheet offers, with its tile label and the [group] it is listed under. */
enum class NewBlock(@StringRes val label: Int, val group: BlockGroup) {
    /**
     * Within a group, declaration order is the order in which entries are met when walking them,
     * so a new entry's place here sets where it is listed.
     */
    HEADING2(R.string.editor_add_heading2, BlockGroup.TEXT),
    HEADING3(R.string.editor_add_heading3, BlockGroup.TEXT),
    BULLET_LIST(R.string.editor_add_bullet_list, BlockGroup.TEXT),
    ORDERED_LIST(R.string.editor_add_ordered_list, BlockGroup.TEXT),
    BLOCKQUOTE(R.string.editor_add_blockquote, BlockGroup.TEXT),
    AUTHORED_QUOTE(R.string.editor_add_authored_quote, BlockGroup.TEXT),
    HIGHLIGHT(R.string.editor_add_highlight, BlockGroup.TEXT),
    CODE(R.string.editor_add_code, BlockGroup.TEXT),
    RULE(R.string.editor_add_rule, BlockGroup.TEXT),
    IMAGE(R.string.editor_add_image, BlockGroup.MEDIA),
    GALLERY(R.string.editor_add_gallery, BlockGroup.MEDIA),
    VIDEO(R.string.editor_add_video, BlockGroup.MEDIA),
    POST_LINKS(R.string.editor_add_post_links, BlockGroup.EMBEDS),
    TABLE(R.string.editor_add_table, BlockGroup.EMBEDS),
    CALENDAR(R.string.editor_add_calendar, BlockGroup.EMBEDS),
    MARKET_LINK(R.string.editor_add_market_link, BlockGroup.EMBEDS),
}
