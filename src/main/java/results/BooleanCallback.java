package results;

// Receives the one result that SingleShotCallback passes on.
public interface BooleanCallback {
    void onResult(boolean satisfied);
}
