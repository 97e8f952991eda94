package media.respawn.app.ui.editor.post

import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.search.SearchSource

/**
 * What the post's block editors reach outside the document for: image uploads, video uploads
 * (with whether this account may upload them), and the search that finds posts to link.
 */
class PostBlockServices(
    val uploadImage: EditorImageUpload,
    val video: PostVideoUploads,
    val searchPosts: SearchSource,
)
