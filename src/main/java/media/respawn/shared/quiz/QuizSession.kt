package media.respawn.shared.quiz

import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.TestTypeId
import media.respawn.shared.api.typeId
import media.respawn.shared.api.models.TestAnswer
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.participation.Participation
import media.respawn.shared.participation.part

/**
 * One test being played: loads its detail, keeps the [QuizProgress], saves or checks answers,
 * submits them for the server's result and records the view.
 *
 * @param scope scope all loads, checks and submits run in.
 * @param report receives messages about failures that are not shown to the user.
 * @param newSeed fresh seed for the option order of every new pass.
 */
public class QuizSession(
    public val ref: String,
    private val source: QuizSource,
    private val participation: Participation,
    private val scope: CoroutineScope,
    private val report: (message: String, throwable: Throwable?) -> Unit,
    private val newSeed: () -> Long = { Random.nextLong() },
) {
    /** What the play screen shows; Loading until the first load answers. */
    private val mutableState = MutableStateFlow<QuizState>(QuizState.Loading)
    public val state: StateFlow<QuizState> = mutableState.asStateFlow()

    /** Saved answers and pass stage. */
    private val mutableProgress = MutableStateFlow(QuizProgress(seed = newSeed()))
    public val progress: StateFlow<QuizProgress> = mutableProgress.asStateFlow()

    /** Failure of the last refresh of an already loaded detail; null otherwise. */
    private val mutablePartFailure = MutableStateFlow<ApiResult.Failure?>(null)
    public val partFailure: StateFlow<ApiResult.Failure?> = mutablePartFailure.asStateFlow()

    /** Every mutation and command completion runs under this lock. */
    private val lock = Mutex()

    /** Spaces the requests sent to the server. */
    private val gate = RateLimitGate(scope)
    private var detail: TestDetail? = null
    private var testId: String? = null

    /** The question set of the current pass, cached for the detail, seed and instant-check mode. */
    private var played: QuizTest? = null
    private var playedSeed: Long? = null

    /** Option whose instant check is running; null otherwise. */
    private var checking: String? = null
    private var submitting: Boolean = false
    private var result: TestResult? = null

    /** Failure of the last check or submit, offered for retry. */
    private var failure: QuizFailure? = null

    /** Bumped on every new pass; work launched under an older pass drops its answer. */
    private var pass: Int = 0
    private var started: Boolean = false
    private var detailTicket: Long = NO_TICKET
    private var loadFailure: ApiResult.Failure? = null

    /** Running load of the detail; null otherwise. */
    private var loadJob: Job? = null

    /** Running refresh of the loaded detail; null otherwise. */
    private var partJob: Job? = null

    /** A pass in play did not fit the loaded detail and was reset to the intro. */
    private var startedOver: Boolean = false

    /** The test id once known, else the ref the session was opened with. */
    private val requestRef: String
        get() = testId ?: ref

    /** Starts the load and the watch on [Participation.validSince]; [saved] is restored first. */
    public fun start(saved: QuizProgress?) {
        command {
            // Repeated calls are ignored, so only one watch on validSince is ever launched.
            if (started) return@command
            started = true
            // Restored before load, so adopt reconciles the saved pass with the loaded detail.
            if (saved != null) mutableProgress.value = saved
            load()
            scope.launch {
                participation.validSince.collect {
                    lock.withLock {
                        reloadPartIfStale()
                    }
                }
            }
        }
    }

    public fun begin() {
        command {
            val test = playedTest() ?: return@command
            check(test.playable) { "Test $ref of type ${test.type.raw} cannot be played" }
            val current = progress.value
            if (current.stage == PassStage.Playing) return@command
            pass++
            result = null
            failure = null
            startedOver = false
            // A restart from the intro keeps the seed and its option order; only a pass after a
            // finished one gets a new seed.
            mutableProgress.value = current.copy(
                stage = PassStage.Playing,
                index = 0,
                answers = emptyList(),
                instantCheckWithdrawn = false,
                seed = if (current.stage == PassStage.Finished) newSeed() else current.seed,
            )
            publish()
        }
    }

    /** Picks the option for the question: with instant check it is checked, else just saved. */
    public fun choose(questionId: String, optionId: String) {
        command {
            chooseLocked(questionId, optionId)
        }
    }

    public fun next() {
        command {
            val test = playedTest() ?: return@command
            val current = progress.value
            if (current.stage != PassStage.Playing) return@command
            // On the last question next does nothing; the pass ends with submit.
            if (current.index >= test.questions.lastIndex) return@command
            // Next only once the current question has an answer.
            if (current.answerTo(test.questions[current.index].id) == null) return@command
            failure = null
            mutableProgress.value = current.copy(index = current.index + 1)
            publish()
        }
    }

    /** Only for tests without instant check. */
    public fun previous() {
        command {
            val test = playedTest() ?: return@command
            val current = progress.value
            if (current.stage != PassStage.Playing) return@command
            // With instant check an answered question is final, so going back is refused.
            if (test.instantCheck || current.index == 0) return@command
            if (submitting) return@command
            failure = null
            mutableProgress.value = current.copy(index = current.index - 1)
            publish()
        }
    }

    public fun submit() {
        command {
            submitLocked()
        }
    }

    public fun retry() {
        command {
            val offered = failure
            // The load is retried only when no detail arrived, the last load failed and none is
            // running.
            if (detail == null && loadFailure != null && loadJob == null) {
                load()
            } else if (offered is QuizFailure.Check) {
                chooseLocked(offered.questionId, offered.optionId)
            } else if (offered is QuizFailure.Submit) {
                submitLocked()
            }
            // reloadPartIfStale starts nothing unless the detail is still stale and no refresh
            // runs.
            if (partFailure.value != null) reloadPartIfStale()
        }
    }

    /** Drops everything loaded and played and loads again with a fresh seed. */
    public fun reload() {
        command {
            // Bumping pass drops the answers of checks and submits still running; the load and
            // refresh jobs are cancelled instead.
            pass++
            loadJob?.cancel()
            loadJob = null
            partJob?.cancel()
            partJob = null
            mutablePartFailure.value = null
            detail = null
            played = null
            result = null
            checking = null
            submitting = false
            failure = null
            startedOver = false
            // viewRecorded is carried over so a reload never records the view a second time.
            mutableProgress.value = QuizProgress(seed = newSeed(), viewRecorded = progress.value.viewRecorded)
            load()
        }
    }

    public fun onNetworkAvailable() {
        retry()
    }

    /** Runs [block] under [lock]; UNDISPATCHED starts it right away in the caller's frame. */
    private fun command(block: suspend () -> Unit) {
        // UNDISPATCHED starts the command at once. When the lock is free, the change is applied
        // before the public call returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            lock.withLock {
                block()
            }
        }
    }

    private fun load() {
        loadFailure = null
        publish()
        loadJob = scope.launch {
            // The ticket is taken before the request. The loaded detail is then dated no later
            // than when it was asked for, and it is compared against validSince in
            // reloadPartIfStale.
            val ticket = participation.ticket()
            val loaded = gate.call {
                source.test(requestRef)
            }
            lock.withLock {
                loadJob = null
                when (loaded) {
                    is ApiResult.Success -> {
                        adopt(loaded.value)
                        learn(loaded.value, ticket)
                    }
                    is ApiResult.Failure -> loadFailure = loaded
                }
                publish()
            }
        }
    }

    /** Hands the loaded detail's part to [participation] and refreshes it if already stale. */
    private fun learn(detail: TestDetail, ticket: Long) {
        detailTicket = ticket
        participation.learnTests(listOf(detail.part), ticket)
        reloadPartIfStale()
    }

    /** Loads the detail again when it is older than [Participation.validSince]. */
    private fun reloadPartIfStale() {
        val current = detail
        // partJob == null allows one refresh at a time. A detail is stale while its ticket is
        // below validSince.
        if (current != null && partJob == null && detailTicket < participation.validSince.value) {
            mutablePartFailure.value = null
            val requested = current
            partJob = scope.launch {
                val ticket = participation.ticket()
                val response = gate.call {
                    source.test(requestRef)
                }
                lock.withLock {
                    partJob = null
                    // Identity check: after a reload or a newer load has replaced the detail, this
                    // response is dropped.
                    if (detail === requested) {
                        when (response) {
                            is ApiResult.Success -> {
                                // On the intro the whole detail is taken; otherwise only stats and viewer.
                                if (progress.value.stage == PassStage.Intro) {
                                    // adopt on the intro resets startedOver to false. Keeping the
                                    // earlier value means a reset notice survives a refresh that
                                    // fits.
                                    val wasStartedOver = startedOver
                                    adopt(response.value)
                                    startedOver = startedOver || wasStartedOver
                                } else {
                                    // Outside the intro the questions in play stay the same. The
                                    // new copy makes playedTest rebuild, but the same questions
                                    // and seed give the same option order.
                                    detail = requested.copy(
                                        stats = response.value.stats,
                                        viewer = response.value.viewer,
                                    )
                                }
                                learn(response.value, ticket)
                            }
                            is ApiResult.Failure -> mutablePartFailure.value = response
                        }
                        publish()
                    }
                }
            }
        }
    }

    /** Takes a loaded detail and reconciles the progress with it; records the view once. */
    private fun adopt(detail: TestDetail) {
        this.detail = detail
        testId = detail.id
        val current = progress.value
        val fits = fits(current, detail)
        val freshResult = detail.myResult
        // Cases in order. A fitting pass in play is kept. A fitting finished pass with a server
        // result keeps its answers. Any other server result shows as finished without answers.
        // Everything else falls back to the intro. A finished pass without a result lands on the
        // intro, so Finished is only left in place with result set.
        when {
            current.stage == PassStage.Playing && fits -> Unit
            current.stage == PassStage.Finished && fits && freshResult != null -> {
                result = freshResult
            }
            freshResult != null -> {
                // A result the server counted shows as a finished pass.
                result = freshResult
                mutableProgress.value = current.copy(
                    stage = PassStage.Finished,
                    index = 0,
                    answers = emptyList(),
                )
            }
            else -> {
                // Only a pass that was in play counts as started over; an intro or a finished pass
                // moving to the intro does not.
                startedOver = current.stage == PassStage.Playing
                mutableProgress.value = current.copy(
                    stage = PassStage.Intro,
                    index = 0,
                    answers = emptyList(),
                    instantCheckWithdrawn = false,
                )
            }
        }
        // The flag is set before the request and not cleared on failure. A failed view is
        // reported, not sent again, and reload keeps the flag.
        if (!progress.value.viewRecorded) {
            mutableProgress.value = progress.value.copy(viewRecorded = true)
            scope.launch {
                val response = source.recordView(requestRef)
                if (response is ApiResult.Failure) {
                    report("View of test $ref not counted: $response", null)
                }
            }
        }
    }

    /** Whether the saved progress still matches the questions and options of [detail]. */
    private fun fits(saved: QuizProgress, detail: TestDetail): Boolean {
        val optionsByQuestion = detail.questions.associate { it.id to it.options.map { option -> option.id }.toSet() }
        val saves = saved.answers.map { it.questionId }
        val checked = if (detail.instantCheck && !saved.instantCheckWithdrawn) {
            detail.instantCheck
        } else {
            false
        }
        // Also refused: an unknown test type, an index out of range, two answers to one question,
        // or an option the question no longer has.
        return detail.typeId !is TestTypeId.Unknown &&
            saved.index in detail.questions.indices &&
            saves.size == saves.toSet().size &&
            saved.answers.all { optionsByQuestion[it.questionId]?.contains(it.optionId) == true } &&
            // With instant check every saved answer must carry its check.
            (!checked || saved.answers.all { it.check != null })
    }

    /** Saves the option, or with instant check has it checked by the server first. */
    private fun chooseLocked(questionId: String, optionId: String) {
        val test = playedTest() ?: return
        val current = progress.value
        // Only one check or submit runs at a time; taps meanwhile are ignored.
        if (current.stage != PassStage.Playing || submitting || checking != null) return
        val question = test.questions[current.index]
        // A tap for a question other than the current one is ignored. A retried check also needs
        // its question to still be current.
        if (question.id != questionId) return
        // An option not of the question throws inside the launched command.
        require(question.options.any { it.id == optionId }) { "Option $optionId is not of question ${question.id}" }
        if (!test.instantCheck) {
            failure = null
            mutableProgress.value = current.withAnswer(SavedAnswer(question.id, optionId))
            publish()
            return
        }
        // An instant-checked question is answered once.
        if (current.answerTo(question.id) != null) return

        checking = optionId
        failure = null
        publish()
        val issued = pass
        scope.launch {
            val answered = gate.call {
                source.checkAnswer(requestRef, TestAnswer(question.id, optionId))
            }
            lock.withLock {
                // A begin or reload since launch bumped pass, so this answer belongs to an old
                // pass and is dropped. checking was already cleared by reload.
                if (pass != issued) return@withLock
                checking = null
                when {
                    answered is ApiResult.Success -> {
                        mutableProgress.value = progress.value.withAnswer(
                            SavedAnswer(question.id, optionId, answered.value),
                        )
                    }
                    // After CONFLICT the answer is saved without a check. playedTest then rebuilds
                    // without instant check, which lets previous work and stops fits requiring
                    // checks.
                    answered is ApiResult.Error && answered.error.code == ApiErrorCode.CONFLICT -> {
                        // The server refused the check: the pass goes on without instant check.
                        mutableProgress.value = progress.value.copy(
                            instantCheckWithdrawn = true,
                        ).withAnswer(SavedAnswer(question.id, optionId))
                    }
                    answered is ApiResult.Failure -> failure = QuizFailure.Check(question.id, optionId, answered)
                }
                publish()
            }
        }
    }

    private fun submitLocked() {
        val test = playedTest() ?: return
        val current = progress.value
        if (current.stage != PassStage.Playing || submitting || checking != null) return
        val answers = test.questions.map { question ->
            val answer = current.answerTo(question.id) ?: return
            TestAnswer(question.id, answer.optionId)
        }

        submitting = true
        failure = null
        publish()
        val issued = pass
        scope.launch {
            val completed = gate.call {
                source.submit(requestRef, answers)
            }
            lock.withLock {
                if (pass != issued) return@withLock
                submitting = false
                when (completed) {
                    is ApiResult.Success -> {
                        result = completed.value
                        // The answers are kept so the finished stage can build its review.
                        mutableProgress.value = progress.value.copy(stage = PassStage.Finished)
                    }
                    is ApiResult.Failure -> failure = QuizFailure.Submit(completed)
                }
                publish()
            }
        }
    }

    /** The current pass's question set: with shuffled options, each question's options are
     * ordered by the pass seed plus the question's index, so the same seed gives the same order.
     * Recomputed when the detail, the seed or the instant-check mode changed. */
    private fun playedTest(): QuizTest? {
        val detail = detail ?: return null
        val current = progress.value
        val checked = detail.instantCheck && !current.instantCheckWithdrawn
        val previous = played
        val reusable = if (previous != null &&
            previous.detail === detail &&
            previous.instantCheck == checked &&
            playedSeed == current.seed
        ) {
            previous
        } else {
            null
        }
        reusable?.let { return it }

        val questions = if (detail.shuffleOptions) {
            detail.questions.mapIndexed { index, question ->
                val random = Random(current.seed + index)
                question.copy(options = question.options.shuffled(random))
            }
        } else {
            detail.questions
        }

        playedSeed = current.seed
        val recomputed = QuizTest(detail, questions, instantCheck = checked)
        played = recomputed
        return recomputed
    }

    private fun publish() {
        // Ready wins over Failed and Failed over Loading, so a failed load only shows while no
        // detail is held.
        mutableState.value = playedTest()?.let { test ->
            QuizState.Ready(test, stageOf(test))
        }
            ?: loadFailure?.let { failure ->
                QuizState.Failed(failure)
            }
                ?: QuizState.Loading
    }

    private fun stageOf(test: QuizTest): QuizStage = when (progress.value.stage) {
        PassStage.Intro -> QuizStage.Intro(startedOver)
        PassStage.Playing -> {
            val current = progress.value
            QuizStage.Playing(
                test.questions[current.index],
                current.index + 1,
                test.questions.size,
                current.answers.associate { it.questionId to it.optionId },
                current.answers.mapNotNull { answer -> answer.check?.let { answer.questionId to it } }.toMap(),
                checking,
                submitting,
                failure,
            )
        }
        PassStage.Finished -> {
            val current = progress.value
            // Throws if Finished is reached without a result; adopt and submit set result before
            // Finished.
            QuizStage.Finished(checkNotNull(result) { "A finished pass of $ref has no result" }, reviewOf(test, current))
        }
    }

    /** Whether [ref] names this session's test, by the opening ref, id or slug. */
    public fun isOf(ref: String): Boolean {
        if (ref == this.ref) return true
        // An id or slug only matches once the state is Ready.
        val detail = (state.value as? QuizState.Ready)?.test?.detail ?: return false
        return ref == detail.id || ref == detail.slug
    }

    /** Review of every answered and checked question; empty when any answer or check is missing. */
    private fun reviewOf(test: QuizTest, current: QuizProgress): List<QuestionReview> = test.questions.mapIndexed { index, question ->
        val answer = current.answerTo(question.id) ?: return emptyList()
        val echo = answer.check ?: return emptyList()
        // fits ensures each saved option exists in the detail, so first finds it.
        QuestionReview(
            index + 1,
            question,
            question.options.first { it.id == answer.optionId },
            question.options.filter { it.id in echo.correctOptionIds },
            echo.isCorrect,
        )
    }

    private companion object {
        /**
         * Ticket before any detail has been learned.
         */
        const val NO_TICKET = -1L
    }
}
