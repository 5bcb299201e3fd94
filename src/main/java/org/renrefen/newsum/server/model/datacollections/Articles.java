package org.renrefen.newsum.server.model.datacollections;

import java.util.ArrayList;
import java.util.Collection;

import org.renrefen.newsum.server.model.structures.Article;

/**
 * A list of articles together with the folder that holds their threshold.json.
 */
public class Articles extends ArrayList<Article> {

    private static final long serialVersionUID = 1L;

    private final String dataDir;

    /**
     * ArrayList copies the given articles here, so later changes to that collection are not seen.
     */
    public Articles(Collection<Article> articles, String dataDir) {
        super(articles);
        this.dataDir = dataDir;
    }

    public String getDataDir() {
        return dataDir;
    }
}
