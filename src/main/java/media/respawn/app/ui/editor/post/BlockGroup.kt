package media.respawn.app.ui.editor.post

import androidx.annotation.StringRes
import media.respawn.app.R

/** A section of the add-block sheet, in the order the sheet lists them. */
enum class BlockGroup(@StringRes val label: Int) {
    TEXT(R.string.editor_add_section_text),
    MEDIA(R.string.editor_add_section_media),
    EMBEDS(R.string.editor_add_section_embeds),
}
