/*
 * Scores two articles by the value similarity of the 3-gram graphs built from their longer words,
 * so short words are dropped before any graph is made.
 */
package org.renrefen.newsum.server.clustering.comparison;

import java.util.ArrayList;
import java.util.List;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Value similarity (VS) of the n-gram graphs of the articles' words that have at least
 * minWordLength letters (3 unless given).
 */
public class MinWordLengthCharComparator extends BaseComparator {

    /**
     * The fewest characters a word needs to be kept; with 1 or less, every word stays, as words
     * are never empty.
     */
    private final int minWordLength;

    public MinWordLengthCharComparator(String thresholdPath) {
        this(thresholdPath, 3);
    }

    public MinWordLengthCharComparator(String thresholdPath, int minWordLength) {
        super(thresholdPath, "VS");
        this.minWordLength = minWordLength;
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        return weightedSetSimilarity(graph(longWords(aFirst)), graph(longWords(aSecond)), "VS");
    }

    private String longWords(Article a) {
        List<String> res = new ArrayList<>();
        for (String w : words(text(a))) {
            // Example: with 3, "to the sea" keeps "the" and "sea" and gives "the sea" for the
            // graph.
            if (w.length() >= minWordLength) {
                res.add(w);
            }
        }
        return String.join(" ", res);
    }
}
