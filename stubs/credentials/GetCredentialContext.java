// Stand-in for the context the credentials provider keeps for a get-credential request: just the
// request that receives the answer.
package credentials;

import java.util.function.Consumer;

public final class GetCredentialContext {
    public final Consumer<Object> request;

    public GetCredentialContext(Consumer<Object> request) {
        this.request = request;
    }
}
