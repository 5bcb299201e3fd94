/*
 * Scores two articles by the share of distinct lower-cased words they have in common, using the
 * base class's Jaccard similarity.
 */
package org.renrefen.newsum.server.clustering.comparison;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Jaccard similarity (JS) of the sets of the articles' lower-cased words.
 */
public class LookupTokenComparator extends BaseComparator {

    public LookupTokenComparator(String thresholdPath) {
        super(thresholdPath, "JS");
    }

    @Override
    public NewSumSimilarity compareArticles(Article aFirst, Article aSecond) {
        return jaccardSimilarity(tokens(aFirst), tokens(aSecond));
    }

    private static Set<String> tokens(Article a) {
        Set<String> res = new HashSet<>();
        for (String w : words(text(a))) {
            // With the root locale, "Storm" and "storm" become one token whatever the JVM's
            // default locale.
            res.add(w.toLowerCase(Locale.ROOT));
        }
        return res;
    }
}
