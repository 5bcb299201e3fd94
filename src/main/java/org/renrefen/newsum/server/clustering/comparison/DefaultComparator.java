package org.renrefen.newsum.server.clustering.comparison;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Compares the n-gram graphs of the articles' texts; the main similarity is CS.
 */
public class DefaultComparator extends BaseComparator {

    public DefaultComparator(String thresholdPath) {
        super(thresholdPath, "CS");
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        // All four similarities are kept. CS decides matches: the share of the smaller graph's
        // edges found in the other.
        return weightedSetSimilarity(graph(text(aFirst)), graph(text(aSecond)), "CS", "VS", "SS", "NVS");
    }
}
