package media.respawn.app.ui.profile

import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.UserComment

/** Where a profile screen leads; callers pass these by position, in this order. */
data class ProfileNavigation(
    val onBack: () -> Unit,
    val onOpenPost: (PostCard) -> Unit,
    val onOpenTest: (TestCard) -> Unit,
    val onOpenComment: (UserComment) -> Unit,
    /** Reporting or blocking asks a guest to sign in first. */
    val onSignIn: () -> Unit,
)
