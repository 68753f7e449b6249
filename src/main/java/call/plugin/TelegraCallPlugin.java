package call.plugin;

/**
 * A mutable holder. RecordingState.lastAvailability keeps the last reported network availability in
 * target; null means nothing was reported yet.
 */
public final class TelegraCallPlugin {
    public final int kind;
    public final boolean flag;
    public Object target;

    public TelegraCallPlugin(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
