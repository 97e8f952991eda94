package media.respawn.shared.comments

/** Which write action a failure belongs to. */
public enum class WriteOperation { Send, Edit, Delete, AcceptRules }
