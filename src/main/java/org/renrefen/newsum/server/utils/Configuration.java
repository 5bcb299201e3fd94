package org.renrefen.newsum.server.utils;

/**
 * Where a run finds its articles and its base folder (the one holding threshold.json). Both
 * paths end with a separator.
 */
public abstract class Configuration {

    public abstract String getArticlePath();

    public abstract String getBaseDir();
}
