// Local stand-in for the record that the RuStore universal push SDK keeps of a received message id
// (ru.rustore.sdk.universalpush.data), the type passed between UniversalRemoteMessageIdMapper and
// NotificationIdDataSource.insert in the first commit's UniversalPushRepository.kt. Not the SDK.
package ru.rustore.sdk.universalpush.data.model

/** A universal message id and when it was received (epoch millis). */
internal data class NotificationIdDto(val id: String, val receivedAt: Long)
