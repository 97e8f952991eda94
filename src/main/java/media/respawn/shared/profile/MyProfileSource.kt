package media.respawn.shared.profile

import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.UpdateMyProfileRequest
import media.respawn.shared.api.models.UsernameCheck
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * The edit-profile **request** surface (GET/PATCH `/me` + avatar + username).
 *
 * The avatar image comes in as an [UploadFile] and is PUT to `/me/avatar` as a raw binary body;
 * [MyProfileApi] uploads it via [RawBodyUploader] and reports progress through [RawUpload].
 */
public interface MyProfileSource {
    /** The signed-in profile. */
    public suspend fun profile(): ApiResult<MyProfile>
    /** Apply a profile change and get back the updated profile. */
    public suspend fun update(request: UpdateMyProfileRequest): ApiResult<MyProfile>
    /** Username availability (`?username=` over the wire). */
    public suspend fun checkUsername(username: String): ApiResult<UsernameCheck>
    /** Replace the avatar; returns the upload (progress + profile). */
    public suspend fun putAvatar(
        file: UploadFile<AvatarType>,
        onProgress: UploadProgress,
    ): RawUpload<MyProfile>
    /** Clear the custom avatar. */
    public suspend fun deleteAvatar(): ApiResult<MyProfile>
}
