/*
 * Scores two articles by the capitalized words they share outside sentence openings, so capitals
 * that come only from starting a sentence are not counted; the given splitter finds the sentences.
 */
package org.renrefen.newsum.server.clustering.comparison;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;
import org.renrefen.newsum.server.nlp.sentsplit.OpenNLPSentenceSplitter;

/**
 * Jaccard similarity (JS) of the articles' named-entity tokens: the capitalized words that do not
 * begin a sentence.
 */
public class NERTokenComparator extends BaseComparator {

    private final OpenNLPSentenceSplitter sentenceSplitter;

    public NERTokenComparator(String thresholdPath, OpenNLPSentenceSplitter sentenceSplitter) {
        super(thresholdPath, "JS");
        this.sentenceSplitter = sentenceSplitter;
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        return jaccardSimilarity(namedEntities(aFirst), namedEntities(aSecond));
    }

    private Set<String> namedEntities(Article a) {
        Set<String> res = new HashSet<>();
        for (String sentence : sentenceSplitter.split(text(a))) {
            List<String> words = words(sentence);
            // The subList skips each sentence's first word. Math.min keeps the start at 0 for a
            // sentence with no words, where subList(1, 0) would throw.
            res.addAll(capitalized(words.subList(Math.min(1, words.size()), words.size())));
        }
        return res;
    }
}
