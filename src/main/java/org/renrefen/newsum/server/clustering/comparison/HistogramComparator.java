/*
 * Scores two articles by the value similarity of their 3-gram counts, ignoring which n-grams
 * follow which.
 */
package org.renrefen.newsum.server.clustering.comparison;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Value similarity (VS) of the n-gram histograms of the articles' texts.
 */
public class HistogramComparator extends BaseComparator {

    public HistogramComparator(String thresholdPath) {
        super(thresholdPath, "VS");
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        // Example: counts 4 and 2 of one shared n-gram add 2/4 = 0.5 to the sum, which is then
        // divided by the larger histogram's size.
        return weightedSetSimilarity(histogram(text(aFirst)), histogram(text(aSecond)), "VS");
    }
}
