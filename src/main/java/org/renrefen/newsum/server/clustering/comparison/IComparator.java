package org.renrefen.newsum.server.clustering.comparison;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Compares two articles.
 */
public interface IComparator {

    /**
     * All the similarities this comparator computes.
     */
    NewSumSimilarity compareArticles(Article aFirst, Article aSecond);

    /**
     * The comparator's main similarity.
     */
    double articleSimilarity(Article aFirst, Article aSecond);

    /**
     * Whether the main similarity reaches the comparator's threshold.
     */
    boolean getMatch(Article aFirst, Article aSecond);
}
