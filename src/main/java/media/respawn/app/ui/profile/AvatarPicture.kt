package media.respawn.app.ui.profile

import android.graphics.Bitmap

/** The picture the member is cutting down to a square, as it loads. */
sealed interface AvatarPicture {
    data object Loading : AvatarPicture
    data class Loaded(val bitmap: Bitmap) : AvatarPicture
    /**
     * Keeps the error that stopped the picture from loading.
     */
    data class Failed(val cause: Throwable) : AvatarPicture
}
