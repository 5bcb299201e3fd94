/*
 * Scores two articles by the capitalized words they share, compared as sets through the base
 * class's Jaccard measure.
 */
package org.renrefen.newsum.server.clustering.comparison;

import java.util.HashSet;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Jaccard similarity (JS) of the sets of the articles' capitalized words.
 */
public class CapitalizedWordComparator extends BaseComparator {

    public CapitalizedWordComparator(String thresholdPath) {
        super(thresholdPath, "JS");
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        // Sets drop repeats, so a name used five times counts once, and two texts without
        // capitalized words give JS 0.
        return jaccardSimilarity(new HashSet<>(capitalized(words(text(aFirst)))),
                new HashSet<>(capitalized(words(text(aSecond)))));
    }
}
