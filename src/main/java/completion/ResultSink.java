package completion;

/** Receives the final result of an operation. */
public interface ResultSink {
    void deliver(Object value);
}
