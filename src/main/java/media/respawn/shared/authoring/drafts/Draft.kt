package media.respawn.shared.authoring.drafts

/**
 * A draft held on this device under a local identity, together with what is owed to and known from the server.
 *
 * [local] is the content as last edited here; [site] is the last content the server answered with.
 *
 * @property localId Local identity of the draft.
 * @property owner Owner of the draft.
 * @property kind What is being written; stored by its key.
 * @property serverId Identity given by the server. Null as long as the draft is not created there.
 * @property title Title of the draft.
 * @property local Newest local content.
 * @property localSeq Sequence number of the local content.
 * @property baseRevision Revision of the server content the local content is based on.
 * @property syncedSeq [localSeq] of the last content confirmed by the server. `localSeq > syncedSeq` means that
 *   there is local writing not yet sent.
 * @property createKey Key of the creation request. Required while [serverId] is null, and equal to the key of a
 *   pending creation.
 * @property pending Request in flight or owed, or null.
 * @property site Last content answered by the server.
 * @property state Sync state of the draft.
 * @property failure Text of the last failure.
 * @property lastSentAt Time the last request was sent, or null.
 * @property retryAt Earliest time of the next retry.
 * @property createdAt Creation time.
 * @property updatedAt Time of the last update.
 */
data class Draft(
  val localId: String,
  val owner: String,
  val kind: DraftKind,
  val serverId: String?,
  val title: String,
  val local: DraftSnapshot,
  val localSeq: Long,
  val baseRevision: String?,
  val syncedSeq: Long,
  val createKey: String?,
  val pending: PendingRequest?,
  val site: RemoteDraft?,
  val state: DraftState,
  val failure: String?,
  val lastSentAt: Long?,
  val retryAt: Long,
  val createdAt: Long,
  val updatedAt: Long,
) {
  init {
    // Without a server identity, the creation key is the only link to a creation; a pending Create
    // is rebuilt from this key when a row is loaded.
    require(!(serverId == null && createKey == null)) { "A draft not created on the server keeps its creation key" }
    // toEntity stores no separate key for a Create, so its key must equal createKey to survive a
    // save and load.
    require(!(pending is PendingRequest.Create && pending.key != createKey)) { "A creation goes with the draft's key" }
  }

  /** Whether local writing or a pending request has yet to reach the server. */
  val hasUnsent: Boolean get() = localSeq > syncedSeq || pending != null

  /** A draft never created on the server, never edited and with nothing pending. */
  val untouched: Boolean
    get() = serverId == null && localSeq == 0L && pending == null

  /**
   * Flattens the pending request into the pending columns. Columns a request kind does not use are
   * written as null, and pendingOverwrite as false. of reads them back.
   */
  fun toEntity(): DraftEntity =
    DraftEntity(
      localId = localId,
      owner = owner,
      kind = kind.key,
      serverId = serverId,
      title = title,
      localFormat = local.format,
      localJson = local.json,
      localSeq = localSeq,
      baseRevision = baseRevision,
      syncedSeq = syncedSeq,
      createKey = createKey,
      pendingOp = pending?.opKey,
      pendingBase = when (val pending = pending) {
        is PendingRequest.Write -> pending.baseRevision
        is PendingRequest.Submit -> pending.baseRevision
        is PendingRequest.Apply -> pending.baseRevision
        is PendingRequest.Discard -> pending.baseRevision
        is PendingRequest.Create, PendingRequest.Delete, null -> null
      },
      pendingFormat = pending.snapshot()?.format,
      pendingJson = pending.snapshot()?.json,
      pendingSeq = when (val pending = pending) {
        is PendingRequest.Create -> pending.seq
        is PendingRequest.Write -> pending.seq
        is PendingRequest.Apply -> pending.seq
        is PendingRequest.Discard -> pending.seq
        is PendingRequest.Submit, PendingRequest.Delete, null -> null
      },
      pendingOverwrite = (pending as? PendingRequest.Write)?.overwrite ?: false,
      siteRevision = site?.revision,
      siteFormat = site?.snapshot?.format,
      siteJson = site?.snapshot?.json,
      state = state.key,
      failure = failure,
      lastSentAt = lastSentAt,
      retryAt = retryAt,
      createdAt = createdAt,
      updatedAt = updatedAt,
    )

  companion object {
    fun of(row: DraftEntity): Draft =
      Draft(
        localId = row.localId,
        owner = row.owner,
        kind = DraftKind.fromKey(row.kind),
        serverId = row.serverId,
        title = row.title,
        local = DraftSnapshot(row.localFormat, row.localJson),
        localSeq = row.localSeq,
        baseRevision = row.baseRevision,
        syncedSeq = row.syncedSeq,
        createKey = row.createKey,
        pending = row.pendingOf(),
        site = row.siteRevision?.let {
          // A stored site revision requires its format and JSON; a row missing either fails to
          // load instead of losing the server content.
          RemoteDraft(it, DraftSnapshot(checkNotNull(row.siteFormat), checkNotNull(row.siteJson)))
        },
        state = DraftState.fromKey(row.state),
        failure = row.failure,
        lastSentAt = row.lastSentAt,
        retryAt = row.retryAt,
        createdAt = row.createdAt,
        updatedAt = row.updatedAt,
      )

    // The checkNotNull calls make a row whose columns do not match its pending op fail to load
    // with IllegalStateException. An op string not listed here throws as well.
    private fun DraftEntity.pendingOf(): PendingRequest? = when (pendingOp) {
      OP_CREATE -> PendingRequest.Create(checkNotNull(createKey), pendingOfBody(this), checkNotNull(pendingSeq))
      OP_WRITE -> PendingRequest.Write(
        checkNotNull(pendingBase), pendingOfBody(this), checkNotNull(pendingSeq), pendingOverwrite,
      )
      OP_APPLY -> PendingRequest.Apply(checkNotNull(pendingBase), pendingOfBody(this), checkNotNull(pendingSeq))
      // Submit stores only the base revision; its body and sequence columns stay null.
      OP_SUBMIT -> PendingRequest.Submit(checkNotNull(pendingBase))
      OP_DELETE -> PendingRequest.Delete
      // Discard has a base and a sequence but no body.
      OP_DISCARD -> PendingRequest.Discard(checkNotNull(pendingBase), checkNotNull(pendingSeq))
      null -> null
      else -> error("Unknown pending request of a draft: $pendingOp")
    }

    private fun pendingOfBody(entity: DraftEntity): DraftSnapshot =
      DraftSnapshot(checkNotNull(entity.pendingFormat), checkNotNull(entity.pendingJson))

    // Only Create, Write and Apply carry content; for the other kinds pendingFormat and
    // pendingJson are null.
    private fun PendingRequest?.snapshot(): DraftSnapshot? = when (this) {
      is PendingRequest.Create -> snapshot
      is PendingRequest.Write -> snapshot
      is PendingRequest.Apply -> snapshot
      is PendingRequest.Submit, PendingRequest.Delete, is PendingRequest.Discard, null -> null
    }

    private val PendingRequest.opKey: String
      get() = when (this) {
        is PendingRequest.Create -> OP_CREATE
        is PendingRequest.Write -> OP_WRITE
        is PendingRequest.Submit -> OP_SUBMIT
        PendingRequest.Delete -> OP_DELETE
        is PendingRequest.Apply -> OP_APPLY
        is PendingRequest.Discard -> OP_DISCARD
      }

    // These values are persisted in pendingOp. Renaming one makes rows saved under the old value
    // fail in pendingOf.
    private const val OP_CREATE = "create"
    private const val OP_WRITE = "write"
    private const val OP_SUBMIT = "submit"
    private const val OP_DELETE = "delete"
    private const val OP_APPLY = "apply"
    private const val OP_DISCARD = "discard"
  }
}
