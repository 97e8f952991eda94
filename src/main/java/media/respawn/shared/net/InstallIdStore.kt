package media.respawn.shared.net

/**
 * Small string persistence for the anonymous install id.
 */
public interface InstallIdStore {
    /**
     * Null means no id yet; the provider then generates and writes one.
     */
    public suspend fun read(): String?
    public suspend fun write(id: String)
}
