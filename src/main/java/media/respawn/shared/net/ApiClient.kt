/*
 * Turns HTTP calls into ApiResult values so that network IO exceptions never reach repositories. A
 * request is sent on the caller's context, and an IOException becomes NetworkFailure. The response
 * is then handled on the decoding context: success bodies go through the caller's decode lambda,
 * and other statuses go through decodeFailure, which checks the error envelope and Retry-After and
 * notifies the revocation and version listeners. executeGuarded also turns a 409 CONFLICT into a
 * successful Guarded value. Every contract breach goes through protocolViolation, which records it
 * in contractViolations and returns it as ApiResult.ProtocolViolation.
 */
package media.respawn.shared.net

import io.ktor.client.HttpClient
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import media.respawn.shared.api.ConflictReasonId
import media.respawn.shared.api.models.Error

/**
 * Renders a decoding failure (the receiver) into a short diagnostic string.
 *
 * Walks the [Throwable.cause] chain (at most [MAX_DESCRIBED_CAUSES] entries) and joins the
 * `simpleName`s — `MissingFieldException <- JsonDecodingException <- ...`. For a
 * [MissingFieldException] the names of the missing fields are appended as well.
 */
fun Throwable.describeDecodingFailure(): String {
    // generateSequence stops at the first null cause, and take caps the walk, so a chain of six
    // exceptions shows only the outermost four names.
    val chain = generateSequence(this) { it.cause }.take(MAX_DESCRIBED_CAUSES)
    return chain.joinToString(" <- ") { cause ->
        when (cause) {
            is MissingFieldException -> "${cause::class.simpleName} ${cause.missingFields}"
            else -> cause::class.simpleName ?: "anonymous exception"
        }
    }
}

/**
 * Upper bound on how many links of a cause chain describeDecodingFailure renders.
 */
private const val MAX_DESCRIBED_CAUSES = 4

/**
 * Parses a `Retry-After` header value into a delay in seconds, or null if it isn't the
 * delta-seconds form (e.g. an HTTP-date, or empty/garbled).
 */
fun parseRetryAfterSeconds(value: String): Long? =
    value.trim().takeIf { it.isNotEmpty() && it.all(Char::isDigit) }?.toLongOrNull()

/**
 * Reified T lets it.body() pick the response type at the call site, so callers pass only the
 * request builder.
 */
suspend inline fun <reified T> ApiClient.execute(noinline request: HttpRequestBuilder.() -> Unit): ApiResult<T> =
    execute(request) { it.body() }

/**
 * The serializer for the conflict's current field is resolved from reified C, so each endpoint
 * only names the type.
 */
suspend inline fun <reified T, reified C> ApiClient.executeGuarded(
    noinline request: HttpRequestBuilder.() -> Unit,
): ApiResult<Guarded<T, C>> = executeGuarded(request, serializer<C>()) { it.body() }

/**
 * Адаптер поверх Ktor: единственная точка контакта уровня репозиториев с сетью.
 *
 * [execute] не бросает IO-исключения — сбой сети становится
 * [ApiResult.NetworkFailure].
 *
 * [decode] выполняется на [decoding] (по умолчанию `Dispatchers.Default`),
 * а не на вызывающем dispatcher'е.
 */
class ApiClient(
    private val http: HttpClient,
    private val engine: HttpClientEngine,
    private val revocationListener: SessionRevocationListener,
    private val versionUnsupportedListener: VersionUnsupportedListener,
    /** Сюда клиент пишет нарушения контракта. */
    val contractViolations: ContractViolations,
    private val decoding: CoroutineContext,
) : AutoCloseable {

    suspend fun <T> execute(
        request: HttpRequestBuilder.() -> Unit,
        decode: suspend (HttpResponse) -> T,
    ): ApiResult<T> {
        // Only IOException is turned into a result here; any other exception thrown while sending
        // propagates to the caller.
        val response = try {
            http.request(request)
        } catch (exception: IOException) {
            return ApiResult.NetworkFailure(exception)
        }
        // Both the caller's decode and bodyAsText run on the decoding context, not on the caller's
        // dispatcher.
        return withContext(decoding) {
            if (response.status.isSuccess()) {
                decodeSuccess(response, decode)
            } else {
                // isSuccess covers only 2xx, so 1xx, 3xx, 4xx and 5xx all reach decodeFailure with
                // the body already read as text.
                decodeFailure(response, body = response.bodyAsText())
            }
        }
    }

    /**
     * Как [execute], но ответ 409 с кодом `CONFLICT` становится успешным
     * [Guarded.RevisionConflict] или [Guarded.OtherConflict].
     *
     * [current] — стратегия декодирования поля `current` из тела конфликта
     * для конкретного эндпоинта.
     *
     * Конфликт `revision` без `current` — нарушение контракта
     * ([ApiResult.ProtocolViolation]).
     */
    suspend fun <T, C> executeGuarded(
        request: HttpRequestBuilder.() -> Unit,
        current: DeserializationStrategy<C>,
        decode: suspend (HttpResponse) -> T,
    ): ApiResult<Guarded<T, C>> {
        val response = try {
            http.request(request)
        } catch (exception: IOException) {
            return ApiResult.NetworkFailure(exception)
        }
        // Unlike execute, success and failure are split inside decodeGuarded, because a failure
        // may still become a successful Guarded result.
        return withContext(decoding) { decodeGuarded(response, current, decode) }
    }

    private suspend fun <T, C> decodeGuarded(
        response: HttpResponse,
        current: DeserializationStrategy<C>,
        decode: suspend (HttpResponse) -> T,
    ): ApiResult<Guarded<T, C>> {
        if (response.status.isSuccess()) {
            // Wrapping in Guarded.Done keeps a plain success in the same result type as the
            // conflict outcomes.
            return decodeSuccess(response) { Guarded.Done(decode(it)) }
        }
        // The body is read once and shared, because decodeConflict parses the same text again to
        // reach the current field.
        val body = response.bodyAsText()
        val failure = decodeFailure(response, body)
        // When decodeFailure returned a ProtocolViolation (redirect, missing envelope, bad
        // Retry-After), error is null and that violation is returned unchanged.
        val error = (failure as? ApiResult.Error)?.error
        // Both must match: a 400 with code CONFLICT, or a 409 with another code, stays an ordinary
        // ApiResult.Error.
        val isConflict = error != null &&
            error.status == HttpStatusCode.Conflict.value && error.code == ApiErrorCode.CONFLICT
        return if (isConflict) decodeConflict(response, body, error, current) else failure
    }

    private fun <C> decodeConflict(
        response: HttpResponse,
        text: String,
        error: ApiError,
        current: DeserializationStrategy<C>,
    ): ApiResult<Guarded<Nothing, C>> {
        // A conflict envelope without a reason cannot be classified, so it is recorded as a
        // SEMANTIC contract violation.
        val reason = error.conflictReason ?: return protocolViolation(
            response,
            ContractViolationKind.SEMANTIC,
            "CONFLICT without reason",
            text,
        )
        // Текущее состояние ресурса, если сервер его прислал.
        val currentElement = apiJson.parseToJsonElement(text).jsonObject[CONFLICT_CURRENT]
        // A current field that is present but does not match the endpoint's strategy is recorded
        // as UNDECODABLE_BODY, not silently dropped.
        val currentState = try {
            if (currentElement == null) {
                ConflictCurrent.Absent
            } else {
                ConflictCurrent.Present(apiJson.decodeFromJsonElement(current, currentElement))
            }
        } catch (exception: SerializationException) {
            return protocolViolation(
                response,
                ContractViolationKind.UNDECODABLE_BODY,
                "Undecodable current of a conflict: ${exception.describeDecodingFailure()}",
                text,
            )
        }
        // Only a Revision conflict demands a current value; every other reason is accepted whether
        // or not current was sent, and carries the Absent or Present wrapper as is.
        return when (reason) {
            ConflictReasonId.Revision -> when (currentState) {
                is ConflictCurrent.Present -> ApiResult.Success(
                    Guarded.RevisionConflict(error, currentState.value),
                )

                ConflictCurrent.Absent -> protocolViolation(
                    response,
                    ContractViolationKind.SEMANTIC,
                    "CONFLICT revision without current",
                    text,
                )
            }

            else -> ApiResult.Success(Guarded.OtherConflict(error, reason, currentState))
        }
    }

    /**
     * Only the two decoding exceptions below become protocol violations; anything else thrown by
     * decode propagates out of execute.
     */
    private suspend fun <T> decodeSuccess(
        response: HttpResponse,
        decode: suspend (HttpResponse) -> T,
    ): ApiResult<T> =
        try {
            ApiResult.Success(decode(response))
        } catch (exception: ContentConvertException) {
            // Успешное тело не сошлось со схемой.
            val text = response.bodyAsText()
            // The raw text is read only in this failure path and attached to the violation, so the
            // mismatching body can be inspected.
            protocolViolation(
                response,
                ContractViolationKind.UNDECODABLE_BODY,
                "Undecodable success body: ${exception.describeDecodingFailure()}",
                text,
            )
        } catch (exception: NoTransformationFoundException) {
            // Для типа тела успешного ответа не нашлось преобразования.
            protocolViolation(
                response,
                ContractViolationKind.UNEXPECTED_BODY_TYPE,
                "Unexpected success body type: ${exception.describeDecodingFailure()}",
                response.bodyAsText(),
            )
        }

    /**
     * Checks run in order: redirect, then envelope, then Retry-After, and only then are the
     * listeners notified, so a malformed response never triggers revocation or version handling.
     */
    private suspend fun decodeFailure(response: HttpResponse, body: String): ApiResult.Failure {
        val status = response.status.value
        // API не отвечает редиректами: любой 3xx — нарушение контракта.
        if (status in REDIRECT_STATUSES) {
            // A 3xx is rejected before any parsing, so its body is never read as an error
            // envelope.
            return protocolViolation(
                response,
                ContractViolationKind.REDIRECT,
                "Redirect $status: the API never redirects",
                body,
            )
        }
        // Any non-2xx body that is not the Error shape becomes ERROR_WITHOUT_ENVELOPE, for example
        // a plain-text 502 page.
        val error = try {
            apiJson.decodeFromString(Error.serializer(), body)
        } catch (exception: SerializationException) {
            // Тело ошибки без envelope — нарушение контракта.
            return protocolViolation(
                response,
                ContractViolationKind.ERROR_WITHOUT_ENVELOPE,
                "Error body is not a {code, message} envelope: ${exception.describeDecodingFailure()}",
                body,
            )
        }
        // Retry-After, если он есть, обязан быть числом секунд.
        val retryAfterSeconds = response.headers[HttpHeaders.RetryAfter]?.let { header ->
            parseRetryAfterSeconds(header) ?: return protocolViolation(
                response,
                ContractViolationKind.INVALID_RETRY_AFTER,
                "Retry-After is not a number of seconds: '$header'",
                body,
            )
        }
        // rawCode is kept next to the classified code in the ApiError below, so codes this build
        // does not recognise keep their original string.
        val code = ApiErrorCode.fromRaw(error.code)
        // Revocation needs both the 401 status and the UNAUTHORIZED code; the token comes from the
        // request's own Authorization header with BEARER_PREFIX removed, and nothing is reported
        // if that header was absent.
        if (status == HttpStatusCode.Unauthorized.value && code == ApiErrorCode.UNAUTHORIZED) {
            response.call.request.headers[HttpHeaders.Authorization]?.let {
                revocationListener.onSessionRevoked(it.removePrefix(BEARER_PREFIX))
            }
        }
        // Unlike revocation, this fires for VERSION_UNSUPPORTED on any status.
        if (code == ApiErrorCode.VERSION_UNSUPPORTED) {
            versionUnsupportedListener.onVersionUnsupported()
        }
        // Missing issues become an empty list, Retry-After stays null when the header was absent,
        // and a raw conflict reason is classified through ConflictReasonId.fromRaw.
        return ApiResult.Error(
            ApiError(
                status = status,
                code = code,
                rawCode = error.code,
                message = error.message,
                issues = error.issues.orEmpty(),
                retryAfterSeconds = retryAfterSeconds,
                conflictReason = error.reason?.let(ConflictReasonId.Companion::fromRaw),
            ),
        )
    }

    /**
     * Фиксирует не-успех как контрактное нарушение и отдаёт его потребителю.
     * `operation` вычисляется по запросу самого ответа.
     */
    private fun protocolViolation(
        response: HttpResponse,
        kind: ContractViolationKind,
        reason: String,
        body: String,
    ): ApiResult.ProtocolViolation {
        // The operation is worked out from the request that produced this response, so callers
        // never pass it in.
        val request = response.call.request
        // requestId comes from the X-Request-ID response header and is null when the server omits
        // it.
        return contractViolations.violation(
            operation = contractOperationOf(request.method.value, request.url.encodedPath),
            status = response.status.value,
            kind = kind,
            requestId = response.headers["X-Request-ID"],
            reason = reason,
            body = body,
        )
    }

    /**
     * The engine is closed as well as the client, because the client was built on an engine
     * supplied from outside.
     */
    override fun close() {
        http.close()
        engine.close()
    }

    companion object {
        /**
         * Stripped from the Authorization header before the token is handed to the revocation
         * listener.
         */
        const val BEARER_PREFIX = "Bearer "

        /** Ключ текущего состояния в теле ответа с кодом `CONFLICT`. */
        private const val CONFLICT_CURRENT = "current"

        /** Статусы 3xx. */
        private val REDIRECT_STATUSES = 300..399

        /**
         * Public entry point: it fixes the platform HTTP engine and Dispatchers.Default for
         * decoding, while the internal overload lets both be injected.
         */
        fun create(
            environment: ApiEnvironment,
            identity: ClientIdentity,
            installIdProvider: InstallIdProvider,
            tokenStore: SessionTokenStore,
            revocationListener: SessionRevocationListener,
            versionUnsupportedListener: VersionUnsupportedListener,
            contractViolations: ContractViolations,
            timeouts: ApiTimeouts = ApiTimeouts(),
        ): ApiClient = create(
            environment,
            identity,
            installIdProvider,
            tokenStore,
            revocationListener,
            versionUnsupportedListener,
            contractViolations,
            timeouts,
            platformHttpEngine(),
            Dispatchers.Default,
        )

        /**
         * [engine] — HTTP-движок, на котором собирается клиент через
         * [createApiHttpClient]. [decoding] — контекст, на котором выполняется декод.
         */
        internal fun create(
            environment: ApiEnvironment,
            identity: ClientIdentity,
            installIdProvider: InstallIdProvider,
            tokenStore: SessionTokenStore,
            revocationListener: SessionRevocationListener,
            versionUnsupportedListener: VersionUnsupportedListener,
            contractViolations: ContractViolations,
            timeouts: ApiTimeouts,
            engine: HttpClientEngine,
            decoding: CoroutineContext,
        ): ApiClient = ApiClient(
            http = createApiHttpClient(environment, identity, installIdProvider, tokenStore, timeouts, engine),
            engine = engine,
            revocationListener = revocationListener,
            versionUnsupportedListener = versionUnsupportedListener,
            contractViolations = contractViolations,
            decoding = decoding,
        )
    }
}
