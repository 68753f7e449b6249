package engine;

/** Listens to a renderer on behalf of the player that owns it. */
public final class ComponentListener {
    public final EngineComponent player;

    public ComponentListener(EngineComponent player) {
        this.player = player;
    }
}
