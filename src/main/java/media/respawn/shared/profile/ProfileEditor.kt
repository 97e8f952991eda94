package media.respawn.shared.profile

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.UpdateMyProfileRequest
import media.respawn.shared.api.models.UsernameCheck
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.UploadProgress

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

/**
 * The profile-editing workflow. It holds its own scope and state.
 *
 * It composes [MyProfiles] (the store) and [ProfileEditState], adding the two things the
 * store does not do: **debounced async availability** (a job that waits, checks, and
 * publishes a state) and the **avatar upload orchestration** (a job that drives
 * [MyProfiles.putAvatar]'s progress and folds the result back into view).
 *
 * A passive **holder**: the UI drives it ([setName] / [setUsername] / [setBio] / [save] /
 * [uploadAvatar] / [cancelUpload] / [removeAvatar] / [retry] and the dismissals) and
 * observes [state]. Call [start] once to arm the availability debounce and load the profile.
 */
public class ProfileEditor(
    private val profiles: MyProfiles,
    private val scope: CoroutineScope,
    // How long a typed username settles before its availability is checked.
    private val checkDelay: Duration = 300.milliseconds,
) {
    private val _state = MutableStateFlow(ProfileEditState())

    /** The screen's whole model. */
    public val state: StateFlow<ProfileEditState> = _state.asStateFlow()

    /*
     * Usernames being typed via [setUsername], drained by [start]'s `collectLatest`:
     * a newer value cancels the in-flight check (its cancellable `delay` dies with it), so only
     * the last name typed is sent upstream.
     */
    private val usernameDrafts = MutableStateFlow<String?>(null)

    private var loadJob: Job? = null
    private var saveJob: Job? = null
    private var avatarJob: Job? = null

    /** Arm the reactive username-availability watcher and seed the draft. Call once when the editor opens. */
    public fun start() {
        // Each call launches another collector, which is why this must run only once.
        scope.launch {
            usernameDrafts.collectLatest { name -> if (name != null) checkAvailability(name) }
        }
        // An already-loaded profile seeds the draft at once instead of loading it again.
        profiles.profile.value?.let { loadSeed(it) } ?: load()
    }

    // MARK: - Load

    /** Fetch the signed-in user's own profile and seed the draft. Coalesces an in-flight load. */
    private fun load() {
        // A second call while a load is running returns at once, so `retry` cannot start two
        // fetches.
        if (loadJob?.isActive == true) return
        _state.update { it.copy(load = ProfileEditLoad.Loading) }
        loadJob = scope.launch {
            val result = profiles.load()
            when (result) {
                is ApiResult.Success -> loadSeed(result.value)
                is ApiResult.Failure -> _state.update { it.copy(load = ProfileEditLoad.Failed(result)) }
            }
        }
    }

    /** Re-fetch after a failed load. */
    public fun retry() = load()

    private fun loadSeed(profile: MyProfile) {
        // The draft starts equal to the loaded profile, whose username counts as current.
        _state.update {
            it.copy(
                load = ProfileEditLoad.Ready(profile),
                draft = ProfileDraft(
                    name = profile.name ?: "",
                    username = profile.username,
                    bio = profile.bio ?: "",
                ),
                username = UsernameStatus.Current,
            )
        }
        // Prime the watcher with the loaded username; it resolves to Current without a request.
        usernameDrafts.value = profile.username
    }

    // MARK: - Edit

    /** Record a name edit. Clears that field's error, and a now-stale save failure. */
    public fun setName(name: String) = edit(ProfileField.NAME) { it.copy(name = name) }

    /** Record a username edit and kick the debounced availability check. */
    public fun setUsername(username: String) {
        edit(ProfileField.USERNAME) { it.copy(username = username) }
        // This flow is a StateFlow, so setting a name equal to the last one emits nothing and
        // starts no new check.
        usernameDrafts.value = username
    }

    /** Record a bio edit. */
    public fun setBio(bio: String) = edit(ProfileField.BIO) { it.copy(bio = bio) }

    private fun edit(field: ProfileField, change: (ProfileDraft) -> ProfileDraft) {
        _state.update { s ->
            val newDraft = change(s.draft)
            // An edit that leaves the draft equal returns the same state, so it clears no field
            // error and leaves any save banner in place.
            if (newDraft == s.draft) s
            else s.copy(
                draft = newDraft,
                fieldErrors = s.fieldErrors - field,
                // A fresh edit makes the last reject stale — let Save re-enable (keep an in-flight save).
                save = if (s.save is ProfileSave.Saving) s.save else ProfileSave.Idle,
            )
        }
    }

    // MARK: - Username availability (debounced)

    /*
     * Empty and unchanged names resolve at once, without a request. Any other name shows
     * Checking, waits out [checkDelay] and is then checked with the server.
     */
    private suspend fun checkAvailability(username: String) {
        val current = _state.value.profile?.username

        // Empty is tested first, so clearing the field shows Empty rather than Current. With no
        // profile loaded there is nothing to compare against, so every name counts as Current and
        // no request is sent.
        val instant = when {
            username.isEmpty() -> UsernameStatus.Empty
            current == null || username == current -> UsernameStatus.Current
            else -> null
        }
        if (instant != null) {
            setUsernameStatus(username, instant)
            return
        }

        // Checking is published before the delay, so the pending state shows for the whole
        // debounce window, not only during the request.
        setUsernameStatus(username, UsernameStatus.Checking)
        delay(checkDelay)

        val status = when (val result = profiles.checkUsername(username)) {
            is ApiResult.Success -> statusOf(result.value)
            is ApiResult.Failure -> UsernameStatus.CheckFailed(result)
        }
        setUsernameStatus(username, status)
    }

    // Publish an availability status into the draft, but ONLY if it is still for the draft this
    // check was fired with (a fixed correction is not stamped with a stale result).
    private fun setUsernameStatus(username: String, status: UsernameStatus) {
        // The draft is compared at publish time because `collectLatest` cancels a stale check only
        // at its next suspension; a result that arrives just as a newer name is typed still
        // reaches this point and must be dropped.
        _state.update { if (it.draft.username == username) it.copy(username = status) else it }
    }

    // MARK: - Save

    /** Send the changes. No-op if there's nothing to save or saving isn't allowed right now. */
    public fun save() {
        val current = _state.value
        val changes = current.changes ?: return
        if (!current.canSave) return

        // Saving is set before the launch, so an edit made during the request keeps Saving instead
        // of resetting to Idle.
        _state.update { it.copy(save = ProfileSave.Saving) }
        saveJob = scope.launch {
            val result = profiles.update(changes)
            _state.update { s ->
                when (result) {
                    // The response is the saved profile; it becomes the new baseline.
                    is ApiResult.Success -> s.copy(load = ProfileEditLoad.Ready(result.value), save = ProfileSave.Saved)
                    is ApiResult.Failure -> saveFailed(s, changes, result)
                }
            }
        }
    }

    private fun saveFailed(s: ProfileEditState, changes: UpdateMyProfileRequest, failure: ApiResult.Failure): ProfileEditState {
        // A failure that is not an `ApiResult.Error` has no error code and falls through to the
        // generic banner.
        val error = (failure as? ApiResult.Error)?.error
        return when {
            // 409 — username taken. Marked unavailable only if the failed patch carried a username
            // and the draft still holds that value; no save banner.
            error?.code == ApiErrorCode.CONFLICT && changes.username != null -> s.copy(
                username = if (s.draft.username == changes.username) UsernameStatus.Unavailable(UsernameProblem.Taken, null) else s.username,
                save = ProfileSave.Idle,
            )
            // No field error, just a retry banner with the server's cooldown.
            error?.code == ApiErrorCode.RATE_LIMITED -> s.copy(
                save = ProfileSave.Failed(ProfileSaveFailure.RateLimited(error.retryAfterSeconds)),
            )
            // Issues on known fields become field errors; the rest go to one banner.
            error?.code == ApiErrorCode.VALIDATION_FAILED && error.issues.isNotEmpty() -> {
                // Example: one issue on a field's path and one on an unknown path give a field
                // error plus a banner with one message. If every issue matches a field, no banner
                // is shown.
                val fieldByPath = ProfileField.entries.associateBy { it.path }
                val (assigned, unmatched) = error.issues.partition { it.path in fieldByPath }
                s.copy(
                    fieldErrors = s.fieldErrors + assigned.associate { fieldByPath.getValue(it.path) to it.message },
                    save = if (unmatched.isEmpty()) ProfileSave.Idle
                    else ProfileSave.Failed(ProfileSaveFailure.Invalid(unmatched.map { it.message })),
                )
            }
            else -> s.copy(save = ProfileSave.Failed(ProfileSaveFailure.Failed(failure)))
        }
    }

    // MARK: - Avatar

    /**
     * Upload an avatar from the boundary's compression [check]. A refused check is reported as an
     * [AvatarFailure] without a request. Ignored while another avatar job is running.
     */
    public fun uploadAvatar(check: UploadCheck<AvatarType>) {
        if (avatarJob?.isActive == true) return
        val image = when (check) {
            is UploadCheck.Accepted -> check.file
            else -> null
        } ?: return _state.update { it.copy(avatarFailure = AvatarFailure.Refused(check)) }

        // Uploading is set before the job starts, because progress callbacks are applied only in
        // that state.
        _state.update {
            it.copy(
                avatar = AvatarWork.Uploading(sentBytes = 0, totalBytes = image.sizeBytes),
                avatarFailure = null,
                notice = null,
            )
        }
        avatarJob = scope.launch {
            val progress = UploadProgress { sent, total ->
                _state.update { s ->
                    if (s.avatar is AvatarWork.Uploading) s.copy(avatar = AvatarWork.Uploading(sent, total)) else s
                }
            }
            val receipt = profiles.putAvatar(image, progress)

            // An unreadable source maps to its own failure; an answered round-trip folds by its result.
            val failure = when (receipt) {
                is RawUpload.SourceUnreadable -> AvatarFailure.Unreadable
                is RawUpload.Answered -> avatarFailureOf(receipt.result)
            }
            // No profile comes back from an unreadable source or a failed answer, so the loaded
            // profile stays as it was.
            avatarDone(receipt.profileOrNull(), failure, ProfileNotice.AvatarUploaded)
        }
    }

    /** Stop the active avatar upload. A no-op outside a live upload. */
    public fun cancelUpload() {
        // Only an upload can be cancelled; a removal runs until it finishes.
        if (_state.value.avatar is AvatarWork.Uploading) {
            avatarJob?.cancel()
            _state.update { it.copy(avatar = AvatarWork.Idle) }
        }
    }

    /** Remove the current avatar via [MyProfiles.deleteAvatar]. Ignored while another avatar job is running. */
    public fun removeAvatar() {
        if (avatarJob?.isActive == true) return
        _state.update { it.copy(avatar = AvatarWork.Removing, avatarFailure = null, notice = null) }

        avatarJob = scope.launch {
            val result = profiles.deleteAvatar()
            // A successful deletion maps to a null failure, so the Removed notice is shown.
            avatarDone((result as? ApiResult.Success)?.value, avatarFailureOf(result), ProfileNotice.AvatarRemoved)
        }
    }

    /** Clear the standing avatar failure on the user's acknowledgement. */
    public fun dismissAvatarFailure() = _state.update { it.copy(avatarFailure = null) }

    /** Clear the standing save banner. */
    public fun dismissSaveFailure() = _state.update { if (it.save is ProfileSave.Failed) it.copy(save = ProfileSave.Idle) else it }

    /** Dismiss the one-shot notice after it is shown. */
    public fun dismissNotice() = _state.update { it.copy(notice = null) }

    // Finish an avatar job: take the returned profile if any, and show either the failure or the notice.
    private fun avatarDone(profile: MyProfile?, failure: AvatarFailure?, notice: ProfileNotice) {
        _state.update {
            it.copy(
                load = if (profile != null) ProfileEditLoad.Ready(profile) else it.load,
                avatar = AvatarWork.Idle,
                avatarFailure = failure,
                notice = if (failure == null) notice else null,
            )
        }
    }

    private fun RawUpload<MyProfile>.profileOrNull(): MyProfile? {
        val result = (this as? RawUpload.Answered<MyProfile>)?.result
        return (result as? ApiResult.Success<MyProfile>)?.value
    }

    private fun avatarFailureOf(result: ApiResult<MyProfile>): AvatarFailure? = when (result) {
        is ApiResult.Success -> null
        is ApiResult.Failure ->
            if (result is ApiResult.Error && result.error.code == ApiErrorCode.RATE_LIMITED) {
                AvatarFailure.RateLimited(result.error.retryAfterSeconds)
            } else {
                AvatarFailure.Failed(result)
            }
    }
}
