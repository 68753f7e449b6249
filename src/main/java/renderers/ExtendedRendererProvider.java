package renderers;

import android.content.Context;

/** Adds an extra renderer to the default ones. */
public final class ExtendedRendererProvider {
    public final Context context;

    public ExtendedRendererProvider(Context context) {
        this.context = context;
    }
}
