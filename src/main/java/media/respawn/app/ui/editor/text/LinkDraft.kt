package media.respawn.app.ui.editor.text

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import media.respawn.shared.authoring.post.LinkCheck
import media.respawn.shared.authoring.post.LinkRules
import media.respawn.shared.authoring.post.TextMark

/**
 * The in-progress answers to the link form, pre-filled from [target].
 */
class LinkDraft(val target: LinkTarget) {

    /** The link's address. */
    val address = TextFieldState(target.href.orEmpty())

    /** The link's text. */
    val text = TextFieldState(target.text.orEmpty())

    /** Whether the link is marked dofollow. */
    var dofollow by mutableStateOf(target.dofollow)

    /**
     * Only a link that already has an address can be removed.
     */
    val canRemove: Boolean get() = target.href != null
    val editsText: Boolean get() = target.text != null

    /** Whether dofollow is on offer for the current address. */
    val canDofollow: Boolean
        get() = (LinkRules.check(address.text.toString(), true) as? LinkCheck.Accepted)
            ?.mark?.dofollow == true

    /**
     * The address as it stood when it was last refused. The error shows only while that address is
     * still present.
     */
    private var invalidAddress: String? by mutableStateOf(null)

    /**
     * Editing the address away from the refused value hides the error without a new check. Typing
     * the refused value back shows it again.
     */
    val addressError: Boolean get() = invalidAddress != null && invalidAddress == address.text.toString()

    /** Re-checks the current address, remembering it if refused. */
    fun checkAddress() {
        val href = address.text.toString()
        // An accepted address clears the stored value, and with it the error.
        invalidAddress = href.takeIf { LinkRules.check(it, dofollow) is LinkCheck.Refused }
    }

    /** The link read off the form, or null when the address is not accepted. */
    fun submit(): TextMark.Link? {
        val href = address.text.toString()
        val accepted = LinkRules.check(href, dofollow)
        // A refusal is remembered so the error stays until the address changes.
        if (accepted !is LinkCheck.Accepted) invalidAddress = href
        return (accepted as? LinkCheck.Accepted)?.mark
    }
}
