package media.respawn.app.ui.profile

import kotlinx.coroutines.CoroutineScope
import media.respawn.app.ui.reports.ReportsEnvironment
import media.respawn.shared.authoring.ProfilePinMenu
import media.respawn.shared.authoring.ProfilePins
import media.respawn.shared.profile.ProfileLoad
import media.respawn.shared.profile.ProfileRepository
import media.respawn.shared.profile.ProfileSource
import media.respawn.shared.screen.ScreenStates

/**
 * The profiles half of the app's DI boundary: one repository per public profile being viewed,
 * the report and block flows of its overflow menu, and the pin menus of the owner's own posts.
 */
class ProfileEnvironment(
    profiles: ProfileSource,
    /** Reports and blocks, offered from a profile's overflow menu. */
    val reports: ReportsEnvironment,
    private val profilePins: ProfilePins,
    private val applicationScope: CoroutineScope,
) {
    /**
     * A user's profile, one repository per username. A loaded header teaches the block store
     * whether the viewer blocks that user.
     */
    val profiles: ScreenStates<String, ProfileRepository> =
        ScreenStates(applicationScope, PROFILE_SCREENS) { username, profileScope ->
            ProfileRepository(username, profiles, reports.blocks.blocks, profileScope)
        }

    /** The pin menu of the own post [postId], living in [scope]. */
    fun pinMenu(postId: String, scope: CoroutineScope): ProfilePinMenu = profilePins.menu(postId, scope)

    /** A post of [authorId] was pinned or unpinned: that author's held profile shows it again. */
    fun onPinChanged(authorId: String) {
        profiles.values
            .filter { (it.header.value as? ProfileLoad.Loaded)?.profile?.id == authorId }
            .forEach { it.refresh() }
    }

    /** The network is back: every held profile resumes what failed. */
    fun onNetworkAvailable() {
        profiles.values.forEach { it.onNetworkAvailable() }
    }

    /** The block list changed: the held profiles refresh without the blocked people. */
    fun onBlocksChanged() {
        profiles.values.forEach { it.refresh() }
    }

    /** The reader changed: the held profiles load again for the new reader. */
    fun onReaderChanged() {
        profiles.values.forEach { it.reloadForReader() }
    }

    private companion object {
        /** How many profile screens may hold their repository at once. */
        const val PROFILE_SCREENS = 4
    }
}
