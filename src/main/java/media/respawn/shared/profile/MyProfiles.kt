package media.respawn.shared.profile

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.ContractOperation.CHECK_USERNAME
import media.respawn.shared.api.ContractOperation.DELETE_MY_AVATAR
import media.respawn.shared.api.ContractOperation.GET_MY_PROFILE
import media.respawn.shared.api.ContractOperation.PUT_MY_AVATAR
import media.respawn.shared.api.ContractOperation.UPDATE_MY_PROFILE
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.UpdateMyProfileRequest
import media.respawn.shared.api.models.UsernameCheck
import media.respawn.shared.auth.PrivateAccountState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * The signed-in account's shared owner state: the one [MyProfile] every screen that shows
 * "me" must see the same of.
 *
 * Every answer is checked against the contract before it is published:
 * - a sign-out ([clear]) that lands while an edit is in flight wins over the edit's late answer,
 * - an answer for a profile with another id than the held one is a contract violation.
 */
class MyProfiles(
    private val source: MyProfileSource,
    private val violations: ContractViolations,
    /** Runs after a checked answer has been published as the owner. */
    private val onChanged: suspend (MyProfile) -> Unit,
) : PrivateAccountState {
    /**
     * Guards generation and every write to mutableProfile, so clear and publish never interleave.
     */
    private val lock = Mutex()

    private val mutableProfile = MutableStateFlow<MyProfile?>(null)

    /** The owner, null when none is held. */
    val profile: StateFlow<MyProfile?> = mutableProfile.asStateFlow()

    /**
     * Bumped by [clear]; an answer to a call started under an older generation is not published.
     */
    private var generation = 0

    /** Loads the owner. */
    suspend fun load(): ApiResult<MyProfile> =
        keeping(GET_MY_PROFILE) { source.profile() }

    /**
     * Edits the owner. When a username is asked for, the answer's username must be that one.
     */
    suspend fun update(request: UpdateMyProfileRequest): ApiResult<MyProfile> =
        keeping(
            UPDATE_MY_PROFILE,
            { profile ->
                "MyProfile.username is ${profile.username}, not ${request.username}"
                    .takeIf { request.username != null && profile.username != request.username }
            },
        ) { source.update(request) }

    /**
     * Asks whether a username is available. It touches no shared state and keeps no one waiting.
     */
    suspend fun checkUsername(username: String): ApiResult<UsernameCheck> {
        // No lock is taken and nothing is published, so this never waits on an edit or a clear.
        val result = source.checkUsername(username)
        if (result is ApiResult.Success) {
            val check = result.value
            val complaint =
                when {
                    check.username != username ->
                        "UsernameCheck.username is ${check.username}, not $username"
                    // An available username must have no reason, and an unavailable one must have
                    // a reason.
                    check.available && check.reason != null ->
                        "an available username has the reason ${check.reason}"
                    !check.available && check.reason == null -> "an unavailable username has no reason"
                    else -> null
                }
            if (complaint != null) return violations.violation(CHECK_USERNAME, HTTP_OK, complaint)
        }
        return result
    }

    /** Replaces (or creates) the avatar from a file. */
    suspend fun putAvatar(
        file: UploadFile<out AvatarType>,
        onProgress: UploadProgress,
    ): RawUpload<MyProfile> {
        // As in keeping, the generation is captured before the upload, so a clear during a long
        // upload discards its answer.
        val mine = lock.withLock { generation }
        return when (val upload = source.putAvatar(file, onProgress)) {
            is RawUpload.SourceUnreadable -> upload
            is RawUpload.Answered ->
                RawUpload.Answered(
                    keep(
                        PUT_MY_AVATAR,
                        mine,
                        upload.result,
                        { profile ->
                            // An answer to the upload without an avatar breaks the contract.
                            "the answer to PUT /me/avatar has no avatar".takeIf {
                                profile.avatar == null
                            }
                        },
                    ),
                )
        }
    }

    /** Removes the avatar. */
    suspend fun deleteAvatar(): ApiResult<MyProfile> =
        keeping(
            DELETE_MY_AVATAR,
            { profile ->
                // The mirror of putAvatar: an answer that still has an avatar breaks the contract.
                "the answer to DELETE /me/avatar has an avatar".takeIf { profile.avatar != null }
            },
        ) {
            source.deleteAvatar()
        }

    /** Drops the owner and invalidates answers to calls still in flight. */
    override suspend fun clear() =
        lock.withLock {
            generation++
            mutableProfile.value = null
        }

    /** Makes the read lose to a [clear] that landed first, and checks it before publishing. */
    private suspend fun keeping(
        operation: ContractOperation,
        check: (MyProfile) -> String? = { null },
        call: suspend () -> ApiResult<MyProfile>,
    ): ApiResult<MyProfile> {
        // The generation is read before the call starts, so a clear that lands while the call is
        // in flight makes its answer stale.
        val mine = lock.withLock { generation }
        return keep(operation, mine, call(), check)
    }

    /**
     * Checks a successful answer against the held owner and [check], then publishes it unless
     * a [clear] has happened since [generation] was read.
     */
    private suspend fun keep(
        operation: ContractOperation,
        generation: Int,
        result: ApiResult<MyProfile>,
        check: (MyProfile) -> String?,
    ): ApiResult<MyProfile> {
        // Failures pass through unchecked and leave the held owner as it was.
        if (result !is ApiResult.Success) return result
        val owned = mutableProfile.value
        val complaint =
            when {
                // When no owner is held, as after a clear or before the first load, an answer with
                // any id is accepted and becomes the owner.
                owned != null && owned.id != result.value.id ->
                    "MyProfile.id is ${result.value.id}, not ${owned.id}"
                else -> check.invoke(result.value)
            }
        // A broken answer is reported as a violation instead of being returned, and the owner is
        // left unchanged.
        if (complaint != null) return violations.violation(operation, HTTP_OK, complaint)
        // Comparing the generation and publishing happen under one lock, so a clear cannot slip in
        // between them and be overwritten by an older answer.
        val current =
            lock.withLock {
                (generation == this.generation).also { if (it) mutableProfile.value = result.value }
            }
        // Runs outside the lock and only when the answer was published. A stale answer is still
        // returned to the caller, but it is neither published nor passed to onChanged.
        if (current) onChanged(result.value)
        return result
    }

    private companion object {
        /**
         * Violations are raised only on successful answers, so they carry the success status.
         */
        const val HTTP_OK = 200
    }
}
