/*
 * Implements the profile request surface over HTTP by handing each call two lambdas: one builds
 * the request and one decodes the response body into a model. JSON calls go through
 * ApiClient.execute, while the avatar PUT goes through RawBodyUploader with the same two lambdas
 * plus the file and a progress callback. No state is kept beyond the two injected collaborators.
 */
package media.respawn.shared.profile

import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.UpdateMyProfileRequest
import media.respawn.shared.api.models.UsernameCheck
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.RawBodyUploader
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * Real [MyProfileSource] calling `/me`. The avatar goes through the `/me/avatar` binary upload
 * via [RawBodyUploader]; every other call is issued through [ApiClient.execute].
 */
public class MyProfileApi(
    private val client: ApiClient,
    private val uploader: RawBodyUploader,
) : MyProfileSource {

    /**
     * No method is set here, so the request keeps Ktor's builder default, which is GET.
     */
    override suspend fun profile(): ApiResult<MyProfile> = client.execute(
        {
            url("me")
        },
        { it.body<MyProfile>() },
    )

    override suspend fun update(request: UpdateMyProfileRequest): ApiResult<MyProfile> = client.execute(
        {
            method = HttpMethod.Patch
            url("me")
            contentType(ContentType.Application.Json)
            setBody(request)
        },
        { it.body<MyProfile>() },
    )

    override suspend fun checkUsername(username: String): ApiResult<UsernameCheck> = client.execute(
        {
            url("users/check-username")
            // The username travels in the query string, which Ktor URL-encodes, rather than in a
            // request body.
            parameter("username", username)
        },
        { it.body<UsernameCheck>() },
    )

    override suspend fun putAvatar(
        file: UploadFile<AvatarType>,
        onProgress: UploadProgress,
    ): RawUpload<MyProfile> = uploader.upload(
        file,
        onProgress,
        {
            method = HttpMethod.Put
            url("me/avatar")
        },
        { it.body<MyProfile>() },
    )

    /**
     * Unlike putAvatar, deletion sends no body and returns a plain ApiResult, decoding the
     * response as the updated MyProfile.
     */
    override suspend fun deleteAvatar(): ApiResult<MyProfile> = client.execute(
        {
            method = HttpMethod.Delete
            url("me/avatar")
        },
        { it.body<MyProfile>() },
    )
}
