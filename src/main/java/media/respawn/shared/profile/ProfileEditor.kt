package media.respawn.shared.profile

import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.UpdateMyProfileRequest
import media.respawn.shared.api.models.UsernameCheck

const val NAME_MAX_LENGTH: Int = 100

const val BIO_MAX_LENGTH: Int = 500

fun changesOf(
    profile: MyProfile,
    draft: ProfileDraft,
): UpdateMyProfileRequest? {
    // Name and bio compare trimmed, with a null profile value read as empty, so a blank draft
    // against null is no change; username compares untrimmed.
    val name = draft.name.trim().takeIf { it != (profile.name ?: "") }
    val username = draft.username.takeIf { it != profile.username }
    val bio = draft.bio.trim().takeIf { it != (profile.bio ?: "") }

    // Null rather than an all-null request when nothing differs.
    if (name == null && username == null && bio == null) return null
    return UpdateMyProfileRequest(name = name, username = username, bio = bio)
}

/** Maps a username check result; the rules hint is only kept for an invalid username. */
fun statusOf(check: UsernameCheck): UsernameStatus {
    val reason = check.reason ?: return UsernameStatus.Available
    val problem = UsernameProblem.fromRaw(reason)
    val hint = check.rules.hint.takeIf { problem == UsernameProblem.Invalid }
    return UsernameStatus.Unavailable(problem = problem, hint = hint)
}
