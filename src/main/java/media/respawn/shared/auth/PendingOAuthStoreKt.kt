/*
 * Converts a PendingOAuthFlow to and from the versioned JSON bytes a PendingOAuthStore holds.
 * encode stamps the record with RECORD_VERSION and stores both wire values and the start time in
 * epoch milliseconds. decodePendingOAuthFlow reverses this and reports each rejection it checks
 * for as a failed Result.
 */
@file:JvmName("PendingOAuthStoreKt")

package media.respawn.shared.auth

import java.nio.charset.CharacterCodingException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.OAuthHandoffProvider

/**
 * Only handoffProvider is written, not provider, and startedAt is kept to millisecond precision.
 */
internal fun PendingOAuthFlow.encode(): ByteArray = recordJson.encodeToString(
    PendingOAuthRecord.serializer(),
    PendingOAuthRecord(
        version = RECORD_VERSION,
        provider = handoffProvider.value,
        purpose = purpose.wire.value,
        verifier = verifier,
        state = state,
        startedAtEpochMillis = startedAt.toEpochMilliseconds(),
    ),
).encodeToByteArray()

internal fun decodePendingOAuthFlow(record: ByteArray): Result<PendingOAuthFlow> {
    // throwOnInvalidSequence makes malformed UTF-8 throw CharacterCodingException rather than
    // decode with replacement characters, so it reaches the second catch.
    val decoded = try {
        recordJson.decodeFromString(
            PendingOAuthRecord.serializer(),
            record.decodeToString(throwOnInvalidSequence = true),
        )
    } catch (e: SerializationException) {
        // The failure names only the exception class, never its message or the stored bytes.
        return Result.failure(
            IllegalStateException("Stored OAuth flow is not a record (${e::class.simpleName})"),
        )
    } catch (e: CharacterCodingException) {
        return Result.failure(
            IllegalStateException("Stored OAuth flow is not UTF-8 (${e::class.simpleName})"),
        )
    }
    // A record with v set to 2, for example, is rejected even though all its fields parse.
    if (decoded.version != RECORD_VERSION) {
        return Result.failure(IllegalStateException("Stored OAuth flow has version ${decoded.version}"))
    }
    val handoffProvider = OAuthHandoffProvider.fromValue(decoded.provider)
        ?: return Result.failure(IllegalStateException("Stored OAuth flow of provider '${decoded.provider}'"))
    if (decoded.verifier.isEmpty() || decoded.state.isEmpty()) {
        return Result.failure(IllegalStateException("Stored OAuth flow without its verifier or state"))
    }
    // Purpose is found by comparing each entry's wire value with the stored string, the inverse of
    // encode.
    val purpose = OAuthPurpose.entries.firstOrNull { it.wire.value == decoded.purpose }
        ?: return Result.failure(IllegalStateException("Stored OAuth flow of purpose '${decoded.purpose}'"))
    // provider is rebuilt from the handoff provider's value, since the record does not store it
    // separately.
    return Result.success(
        PendingOAuthFlow(
            provider = OAuthProviderId.fromRaw(handoffProvider.value),
            handoffProvider = handoffProvider,
            purpose = purpose,
            verifier = decoded.verifier,
            state = decoded.state,
            startedAt = Instant.fromEpochMilliseconds(decoded.startedAtEpochMillis),
        ),
    )
}

/**
 * The record format is this client's own and versioned: only [RECORD_VERSION]
 * records load.
 */
private const val RECORD_VERSION = 1

/** How long a pending flow may be resumed after it began. */
public val PENDING_OAUTH_TTL: Duration = 12.minutes

/**
 * The default Json configuration makes a record with unknown keys fail to decode with
 * SerializationException.
 */
private val recordJson: Json = Json
