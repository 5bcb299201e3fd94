package org.renrefen.newsum.server.clustering;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renrefen.newsum.server.clustering.comparison.DefaultComparator;
import org.renrefen.newsum.server.clustering.comparison.IComparator;
import org.renrefen.newsum.server.model.structures.Article;
import org.renrefen.newsum.server.model.structures.Topic;
import org.renrefen.newsum.server.store.IDataStorage;
import org.renrefen.newsum.server.utils.Configuration;

/**
 * Single-link clustering: two articles that match are in one cluster, and so are the matches of
 * their matches. Whether two articles match is up to getMatch, by default a DefaultComparator on
 * the base folder's threshold.json.
 */
public class ArticleClusterer {

    private static final Logger LOGGER = Logger.getLogger(ArticleClusterer.class.getName());

    private final List<Article> articles;
    private final IDataStorage store;
    private final IComparator comparator;
    private final HashMap<Article, String> clusterPerArticle = new HashMap<>();
    private final HashMap<String, Topic> articlesPerCluster = new HashMap<>();

    /**
     * The base dir is prefixed with no separator, so it must end in one. The file needs an entry
     * named DefaultComparator.
     */
    public ArticleClusterer(List<Article> articles, Configuration config, IDataStorage store) {
        this.articles = articles;
        this.store = store;
        this.comparator = new DefaultComparator(config.getBaseDir() + "threshold.json");
    }

    /**
     * Clusters the articles, then saves the clusters; a failure to save is logged.
     */
    public void calculateClusters() {
        // This is union-find over list positions. parent[i] == i marks a root, and a cluster's id
        // is the position of its root.
        int[] parent = new int[articles.size()];
        for (int i = 0; i < parent.length; i++) {
            parent[i] = i;
        }
        for (int i = 0; i < parent.length; i++) {
            for (int j = i + 1; j < parent.length; j++) {
                // articles already in one cluster need not be compared
                if (root(parent, i) != root(parent, j) && getMatch(articles.get(i), articles.get(j))) {
                    // Hanging j's root under i's root joins both whole clusters, which gives the
                    // transitive closure of matches.
                    parent[root(parent, j)] = root(parent, i);
                }
            }
        }
        // Cleared so that a second run keeps none of the first run's ids.
        clusterPerArticle.clear();
        articlesPerCluster.clear();
        for (int i = 0; i < parent.length; i++) {
            // Ids are root positions, so they need not be consecutive: three articles where only 0
            // and 1 match get "0", "0", "2".
            String cluster = String.valueOf(root(parent, i));
            // Equal articles share one key here, and the last one's id wins. Each of them is still
            // added to its topic.
            clusterPerArticle.put(articles.get(i), cluster);
            articlesPerCluster.computeIfAbsent(cluster, k -> new Topic()).add(articles.get(i));
        }
        try {
            saveAllClusteredArticles();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Walks parents up to the root. Paths are not shortened, so the cost grows with the depth of
     * the tree.
     */
    private static int root(int[] parent, int i) {
        while (parent[i] != i) {
            i = parent[i];
        }
        return i;
    }

    /**
     * Overridable. The clustering asks this method, not the comparator, whether two articles
     * match.
     */
    public boolean getMatch(Article artFirst, Article artSecond) {
        return comparator.getMatch(artFirst, artSecond);
    }

    /**
     * The live map, refilled by each calculateClusters.
     */
    public HashMap<Article, String> getClusterPerArticle() {
        return clusterPerArticle;
    }

    public Map<String, Topic> getArticlesPerCluster() {
        return articlesPerCluster;
    }

    /**
     * Stores the clusters, by id, under the name "ClusteredArticles".
     */
    public void saveAllClusteredArticles() throws IOException {
        store.saveObject(articlesPerCluster, "ClusteredArticles");
    }
}
