/*
 * Bundles one site's authoring services and hands out objects tied to a caller's scope. Each works
 * call builds a new Works bound to the given coroutine scope, and each pin menu comes from the
 * shared pins for one post.
 */
package media.respawn.app.ui.works

import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.authoring.ProfilePinMenu
import media.respawn.shared.authoring.ProfilePins
import media.respawn.shared.authoring.WorkSource
import media.respawn.shared.authoring.Works
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.Drafts

/**
 * The whole "My Works" feature for one site.
 */
class WorksEnvironment(
    private val source: WorkSource,
    private val drafts: Drafts,
    private val sync: DraftSync,
    private val pins: ProfilePins,
    siteUrl: String,
) {
    init {
        // Checked at construction so that hubUrl never holds a doubled slash.
        require(!siteUrl.endsWith("/")) { "The site's URL goes without a trailing slash: $siteUrl" }
    }

    /** Where the writing hub lives for that site. */
    val hubUrl: String = "$siteUrl/write"

    fun works(scope: CoroutineScope): Works = Works(source, drafts, sync, scope)

    fun pinMenu(postId: String, scope: CoroutineScope): ProfilePinMenu =
        pins.menu(postId, scope)
}
