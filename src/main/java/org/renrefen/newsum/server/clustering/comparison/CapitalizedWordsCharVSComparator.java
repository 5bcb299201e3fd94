/*
 * Scores two articles by their capitalized words at character level, so names that share only part
 * of their spelling still add to the score.
 */
package org.renrefen.newsum.server.clustering.comparison;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Value similarity (VS) of the n-gram graphs of the articles' capitalized words.
 */
public class CapitalizedWordsCharVSComparator extends BaseComparator {

    public CapitalizedWordsCharVSComparator(String thresholdPath) {
        super(thresholdPath, "VS");
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        // Joining with spaces lets n-grams span word borders, and a joined text under four
        // characters has no edges, which gives VS 0.
        return weightedSetSimilarity(graph(String.join(" ", capitalized(words(text(aFirst))))),
                graph(String.join(" ", capitalized(words(text(aSecond))))), "VS");
    }
}
