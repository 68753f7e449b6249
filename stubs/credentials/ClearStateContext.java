// Stand-in for the context the credentials provider keeps for a clear-state request: just the
// request that receives the answer.
package credentials;

import java.util.function.Consumer;

public final class ClearStateContext {
    public final Consumer<Object> request;

    public ClearStateContext(Consumer<Object> request) {
        this.request = request;
    }
}
