/*
 * Decides whether a push is seen for the first time. A null id never counts as first; otherwise
 * the repository's locked insert decides, and old ids are pruned only after a new one has been
 * stored.
 */
package ru.rustore.sdk.universalpush.domain.usecase

import ru.rustore.sdk.universalpush.data.repository.UniversalPushRepository

internal class CheckIsPushReceivedFirstlyUseCase(
    private val universalPushRepository: UniversalPushRepository
) {

    suspend operator fun invoke(universalMessageId: String?): Boolean {
        if (universalMessageId == null) {
            return false
        }
        val isPushReceivedFirstly = universalPushRepository.insertIfNotContains(universalMessageId)
        if(isPushReceivedFirstly) {
            universalPushRepository.removeOldNotificationIds()
        }
        return isPushReceivedFirstly
    }
}
