/*
 * Checks the similarity numbers the comparators give for tiny articles whose titles hold all their
 * text. For DefaultComparator it covers identical, partly overlapping, disjoint and empty texts.
 * For the NER, capitalized-word and lookup comparators it checks token-set scores. Thresholds come
 * from data/threshold.json, and the sentence model comes from the English data folder.
 */
package org.renrefen.newsum.server.clustering.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.renrefen.newsum.server.model.structures.Article;
import org.renrefen.newsum.server.nlp.sentsplit.OpenNLPSentenceSplitter;

class ComparatorsTest {

    static final String THRESHOLDS = "data/threshold.json";

    /**
     * Description is empty and source and category are fixed, so only the title differs between
     * test articles.
     */
    static Article text(String title) {
        return new Article(title, "", "s", "c");
    }

    @Test
    void graphSimilaritiesOnKnownOverlap() {
        DefaultComparator c = new DefaultComparator(THRESHOLDS);
        Article full = text("abcdefgh");
        // Comparing a text with itself gives 1 for all four measures.
        assertEquals(Map.of("CS", 1.0, "VS", 1.0, "SS", 1.0, "NVS", 1.0),
                c.compareArticles(full, full).getSimilarityStringMap());
        // "aaaaa " has edges aaa-aaa (3 times) and aaa-"aa " (3 times); "aaaaab " has aaa-aaa
        // (3 times) and three edges not in the first
        assertEquals(Map.of("CS", 0.5, "VS", 0.25, "SS", 0.5, "NVS", 0.5),
                c.compareArticles(text("aaaaa"), text("aaaaab")).getSimilarityStringMap());
        // The two titles share no character, so nothing in their graphs overlaps.
        assertEquals(0.0, c.articleSimilarity(full, text("zyxwvut")));
        // An empty title yields 0 for every measure.
        assertEquals(Map.of("CS", 0.0, "VS", 0.0, "SS", 0.0, "NVS", 0.0),
                c.compareArticles(full, text("")).getSimilarityStringMap());
        // getMatch turns similarity into a yes or no against the thresholds. The overlapping pair
        // passes and the disjoint pair does not.
        assertTrue(c.getMatch(text("aaaaa"), text("aaaaab")));
        assertFalse(c.getMatch(full, text("zyxwvut")));
    }

    @Test
    void tokenSimilarities() {
        Article first = text("Storm hits Athens. Rain reaches Paris.");
        Article second = text("Floods in Athens and Rome.");
        OpenNLPSentenceSplitter splitter = new OpenNLPSentenceSplitter("NewSumV3/dataEN/Tools/splitModel_EN.dat",
                "NewSumV3/dataEN/Tools/SentenceSplitterTraining_EN", "EN");
        // sentence-initial words are no named entities: {Athens, Paris} and {Athens, Rome}
        assertEquals(1 / 3.0, new NERTokenComparator(THRESHOLDS, splitter).articleSimilarity(first, second), 1e-9);
        // Capitalized words are {Storm, Athens, Rain, Paris} and {Floods, Athens, Rome}. One
        // shared word out of six distinct words gives 1/6.
        assertEquals(1 / 6.0, new CapitalizedWordComparator(THRESHOLDS).articleSimilarity(first, second), 1e-9);
        // Tokens are compared without case: {storm, hits, coast} and {storm, hits, city} share 2
        // of 4 distinct tokens, giving 0.5.
        assertEquals(0.5, new LookupTokenComparator(THRESHOLDS).articleSimilarity(text("Storm hits coast"),
                text("storm HITS city")), 1e-9);
        // Two empty texts give 0 rather than a division by an empty union.
        assertEquals(0.0, new LookupTokenComparator(THRESHOLDS).articleSimilarity(text(""), text("")));
    }
}
