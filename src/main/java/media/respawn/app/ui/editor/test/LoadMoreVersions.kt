/*
 * Forwards a request to load more test versions to the shared loader.
 */
package media.respawn.app.ui.editor.test

import media.respawn.app.ui.editor.common.VersionLoader
import media.respawn.shared.api.models.TestVersionSummary

internal suspend fun loadMoreVersions(loader: VersionLoader<TestVersionSummary>) {
  loader.loadMore()
}
