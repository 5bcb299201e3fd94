package org.renrefen.newsum.server.clustering.comparison;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Normalized value similarity (NVS) of the n-gram graphs of the articles' texts.
 */
public class NormCharVSComparator extends BaseComparator {

    public NormCharVSComparator(String thresholdPath) {
        super(thresholdPath, "NVS");
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        // NVS = VS / SS lifts the size penalty: a graph contained in a larger one, with equal
        // weights, gets NVS 1.
        return weightedSetSimilarity(graph(text(aFirst)), graph(text(aSecond)), "NVS");
    }
}
