package engine;

import android.os.Handler;

/** Builds the renderers for a player; each listener receives the events of its renderer type. */
public interface RendererProvider {
    MediaRenderer[] createRenderers(Handler handler, ComponentListener videoListener, ComponentListener audioListener,
            ComponentListener textListener, ComponentListener metadataListener);
}
