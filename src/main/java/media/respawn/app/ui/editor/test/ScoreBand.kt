package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.ElementKey

/** One score band: the result it leads to, its title, the range. */
data class ScoreBand(
    val result: ElementKey,
    val title: String,
    val from: Int,
    val to: Int,
)
