// Stand-in for androidx credentials' Play services provider: only the three callbacks the app
// calls. Each hands the value on to the request its context was made for; it grants nothing.
package androidx.credentials.playservices;

import credentials.ClearStateContext;
import credentials.CreateCredentialContext;
import credentials.GetCredentialContext;

public final class CredentialProviderPlayServicesImpl {
    private CredentialProviderPlayServicesImpl() {
    }

    public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(ClearStateContext context, Object value) {
        context.request.accept(value);
    }

    public static void $r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8(GetCredentialContext context, Object value) {
        context.request.accept(value);
    }

    public static void $r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(CreateCredentialContext context, Object value) {
        context.request.accept(value);
    }
}
