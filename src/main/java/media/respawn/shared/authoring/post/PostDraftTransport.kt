package media.respawn.shared.authoring.post

import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ConflictCurrent
import media.respawn.shared.net.Guarded

/** Transforma el valor de un éxito; un fallo pasa tal cual. */
private fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(value))
    is ApiResult.Failure -> this
}

/** Transforma el valor hecho con [done] y el valor actual de cualquier conflicto con [current]. */
private fun <T, C, R, D> Guarded<T, C>.mapBoth(done: (T) -> R, current: (C) -> D): Guarded<R, D> = when (this) {
    is Guarded.Done -> Guarded.Done(done(value))
    is Guarded.RevisionConflict -> Guarded.RevisionConflict(error, current(this.current))
    is Guarded.OtherConflict -> Guarded.OtherConflict(
        error,
        reason,
        when (val present = this.current) {
            // Absent has no current value to transform, so it stays Absent. Only a Present value
            // goes through current, while error and reason pass unchanged.
            ConflictCurrent.Absent -> ConflictCurrent.Absent
            is ConflictCurrent.Present -> ConflictCurrent.Present(current(present.value))
        },
    )
}
