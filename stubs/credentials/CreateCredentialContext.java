// Stand-in for the context the credentials provider keeps for a create-credential request: just the
// request that receives the answer.
package credentials;

import java.util.function.Consumer;

public final class CreateCredentialContext {
    public final Consumer<Object> request;

    public CreateCredentialContext(Consumer<Object> request) {
        this.request = request;
    }
}
