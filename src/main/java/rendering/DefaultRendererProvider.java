package rendering;

import android.content.Context;
import android.os.Handler;

import engine.ComponentListener;
import engine.MediaRenderer;
import engine.RendererProvider;

import java.util.ArrayList;
import java.util.List;

/** Makes the standard renderers: one for each listener given. */
public final class DefaultRendererProvider implements RendererProvider {
    public final Context context;

    public DefaultRendererProvider(Context context) {
        this.context = context;
    }

    @Override
    public MediaRenderer[] createRenderers(Handler handler, ComponentListener videoListener, ComponentListener audioListener,
            ComponentListener textListener, ComponentListener metadataListener) {
        // A null listener means that renderer type is not wanted; the others keep the order
        // video, audio, text, metadata.
        List<MediaRenderer> renderers = new ArrayList<>();
        for (ComponentListener listener : new ComponentListener[]{videoListener, audioListener, textListener, metadataListener}) {
            if (listener != null) {
                renderers.add(new MediaRenderer(listener));
            }
        }
        return renderers.toArray(new MediaRenderer[0]);
    }
}
