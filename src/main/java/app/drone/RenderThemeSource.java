package app.drone;

import java.io.InputStream;

/**
 * Where a render theme is read from.
 */
public interface RenderThemeSource {

    /** @return the theme's XML, or null if it cannot be opened. */
    InputStream openStream();

    /** @return the prefix of the paths of the images the theme names. */
    String getPathPrefix();
}
