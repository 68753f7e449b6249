package relay;

/** Passes a result on to whoever waits for it. */
public interface ResultForwarder {
    void forward(Object value);
}
