package player;

/** A snapshot of the player's state. */
public final class PlayerStatus {
    public PlayerStatus() {
    }
}
