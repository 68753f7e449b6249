package renderers;

import engine.MediaRenderer;

/** The renderer appended after the default ones. */
public final class ExtraRenderer extends MediaRenderer {
    public ExtraRenderer(ExtendedRendererProvider provider) {
        super(provider);
    }
}
