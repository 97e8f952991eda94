// Local stand-in for the RuStore universal push SDK's
// ru.rustore.sdk.universalpush.domain.model.UniversalNotification, written from its caller: the first
// commit's universalpush/domain/mapper/UniversalNotificationMapper.kt (named arguments). Not the SDK.
package ru.rustore.sdk.universalpush.domain.model

/** The notification part of a universal push, as the message's payload describes it. */
data class UniversalNotification(
    val title: String?,
    val body: String?,
    val icon: String?,
    val color: String?,
    val image: String?,
    val channelId: String?,
    val clickAction: String?,
)
