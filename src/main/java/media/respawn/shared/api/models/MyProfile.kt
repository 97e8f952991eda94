package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Complete user profile for current user.
 */
@Serializable
data class MyProfile(
    val id: String,
    val username: String,
    val name: String?,
    val bio: String?,
    val avatar: ResolvedMedia?,

    /** The user's email address. */
    val email: String,

    /** Whether the user's email has been verified. */
    val emailVerified: Boolean,

    /** Authentication sign-in methods the user has. */
    val signIn: SignInMethods,

    /** Profile path. */
    val path: String,

    /** Profile URL. */
    val url: String,

    /** When the user registered. */
    val registeredAt: Instant,

    /**
     * Confirmation token for deleting this user account.
     */
    val deletionConfirmation: String,
)
