package media.respawn.app.ui.account

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

import kotlin.NoWhenBranchMatchedException

/**
 * The confirmation the sign-out button leads to, modelled as data so the dialog it
 * describes can be shown, recomposed and restored.
 */
internal sealed interface SignOutPrompt {

    /** Signing out discards nothing. */
    data object Plain : SignOutPrompt

    /**
     * Signing out would discard drafts with unsent edits. The titles are what goes into
     * the warning.
     */
    data class Unsent(val titles: List<String>) : SignOutPrompt {
        init {
            // An empty Unsent would save as an empty list and restore as Plain, so empty titles
            // must go through of instead.
            require(titles.isNotEmpty()) {
                "The warning is for drafts with unsent edits"
            }
        }
    }

    companion object {

        /** [Plain] when there is nothing unsent, [Unsent] otherwise. */
        fun of(unsentTitles: List<String>): SignOutPrompt =
            if (unsentTitles.isEmpty()) Plain else Unsent(unsentTitles)

        /** Saves a prompt as its unsent titles; an empty list stands for [Plain]. */
        val Saver: Saver<SignOutPrompt?, ArrayList<String>> =
            Saver(
                save = {
                    when (it) {
                        // Returning null saves nothing, so an absent prompt is never restored.
                        null -> null
                        // Plain saves as an empty list, which of turns back into Plain.
                        Plain -> arrayListOf()
                        is Unsent -> ArrayList(it.titles)
                    }
                },
                restore = { of(it) },
            )
    }
}
