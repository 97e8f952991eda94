package media.respawn.shared;

public final class R {
    private R() {
    }
}
