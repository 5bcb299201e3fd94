package org.renrefen.newsum.server.clustering.comparison;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Value similarity (VS) of the n-gram graphs of the articles' texts.
 */
public class CharVSComparator extends BaseComparator {

    public CharVSComparator(String thresholdPath) {
        super(thresholdPath, "VS");
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        // VS shrinks with the size gap between the graphs, since it divides by the larger graph's
        // edge count.
        return weightedSetSimilarity(graph(text(aFirst)), graph(text(aSecond)), "VS");
    }
}
