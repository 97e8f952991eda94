// Local stand-in for the RuStore universal push SDK's
// ru.rustore.sdk.universalpush.domain.mapper.UniversalRemoteMessageIdMapper, written from its caller:
// the first commit's universalpush/data/repository/UniversalPushRepository.kt (toNotificationIdDto).
// Not the SDK.
package ru.rustore.sdk.universalpush.domain.mapper

import ru.rustore.sdk.universalpush.data.model.NotificationIdDto

/** Stamps a received universal message id with the time it was received. */
internal class UniversalRemoteMessageIdMapper(
    private val now: () -> Long = System::currentTimeMillis,
) {
    fun toNotificationIdDto(universalMessageId: String): NotificationIdDto =
        NotificationIdDto(id = universalMessageId, receivedAt = now())
}
