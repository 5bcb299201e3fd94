package org.renrefen.newsum.server.clustering.comparison;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renrefen.newsum.server.clustering.comparison.utils.Threshold;
import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * What the comparators share: the threshold of their main similarity, read from the threshold
 * file under their simple class name, and the similarity measures they are built from.
 */
public abstract class BaseComparator implements IComparator {

    /** Length of the character n-grams. */
    protected static final int N = 3;
    /** How many following n-grams each n-gram of a graph is joined to. */
    protected static final int WINDOW = 3;

    private final String mainSimilarity;
    private final double threshold;

    protected BaseComparator(String thresholdPath, String mainSimilarity) {
        this.mainSimilarity = mainSimilarity;
        // The threshold file must hold an entry under the subclass's simple class name. A missing
        // entry is null, and unboxing it throws NullPointerException.
        this.threshold = new Threshold(thresholdPath).getThreshold(getClass().getSimpleName());
    }

    @Override
    public double articleSimilarity(Article aFirst, Article aSecond) {
        // compareArticles must put the main similarity into its result.
        return compareArticles(aFirst, aSecond).getSimilarityStringMap().get(mainSimilarity);
    }

    @Override
    public boolean getMatch(Article aFirst, Article aSecond) {
        // A similarity equal to the threshold counts as a match.
        return articleSimilarity(aFirst, aSecond) >= threshold;
    }

    protected static String text(Article a) {
        // The space keeps the title's last word apart from the description's first.
        return a.getTitle() + " " + a.getDescription();
    }

    /**
     * The runs of letters and digits of the text.
     */
    protected static List<String> words(String text) {
        List<String> res = new ArrayList<>();
        // A text that starts with a separator gives an empty first piece, hence the check: " A-b"
        // gives "A" and "b".
        for (String w : text.split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                res.add(w);
            }
        }
        return res;
    }

    /**
     * The words that begin with a capital letter.
     */
    protected static List<String> capitalized(List<String> words) {
        List<String> res = new ArrayList<>();
        for (String w : words) {
            // charAt(0) needs non-empty words, which words always yields.
            if (Character.isUpperCase(w.charAt(0))) {
                res.add(w);
            }
        }
        return res;
    }

    /**
     * The n-gram graph of the text: each character n-gram is joined to each of the next WINDOW
     * n-grams, and an edge weighs how often it occurs. An edge is keyed by its two n-grams
     * concatenated, which is unambiguous as both have length N.
     */
    protected static Map<String, Integer> graph(String text) {
        Map<String, Integer> edges = new HashMap<>();
        // A text shorter than N gives an empty map. "abcde" has the n-grams abc, bcd and cde, and
        // the edges abc→bcd, abc→cde and bcd→cde, each of weight 1.
        for (int i = 0; i + N <= text.length(); i++) {
            String from = text.substring(i, i + N);
            for (int j = i + 1; j <= i + WINDOW && j + N <= text.length(); j++) {
                edges.merge(from + text.substring(j, j + N), 1, Integer::sum);
            }
        }
        return edges;
    }

    /**
     * How often each character n-gram occurs in the text.
     */
    protected static Map<String, Integer> histogram(String text) {
        Map<String, Integer> grams = new HashMap<>();
        // "aaaa" gives {aaa: 2}.
        for (int i = 0; i + N <= text.length(); i++) {
            grams.merge(text.substring(i, i + N), 1, Integer::sum);
        }
        return grams;
    }

    /**
     * The named ones of the containment (CS), value (VS), size (SS) and normalized value (NVS)
     * similarities of two weighted sets. An empty side gives 0 for all.
     */
    protected static NewSumSimilarity weightedSetSimilarity(Map<String, Integer> a, Map<String, Integer> b,
            String... names) {
        Map<String, Double> all = new HashMap<>();
        double cs = 0, vs = 0, ss = 0, nvs = 0;
        // min and max are at least 1 here, so nothing divides by zero and NVS = VS / SS stays
        // finite.
        if (!a.isEmpty() && !b.isEmpty()) {
            int common = 0;
            double valueSum = 0;
            for (Map.Entry<String, Integer> e : a.entrySet()) {
                Integer wb = b.get(e.getKey());
                if (wb != null) {
                    common++;
                    // Each common key adds the ratio of its smaller weight to its larger, which
                    // lies in (0, 1].
                    valueSum += Math.min(e.getValue(), wb) / (double) Math.max(e.getValue(), wb);
                }
            }
            int min = Math.min(a.size(), b.size());
            int max = Math.max(a.size(), b.size());
            // For a = {x:2, y:1} and b = {x:1, z:3, w:1}: common is 1 and valueSum is 0.5, so CS
            // 0.5, VS 0.5/3 ≈ 0.17, SS 2/3 ≈ 0.67 and NVS 0.25.
            cs = common / (double) min;
            vs = valueSum / max;
            ss = min / (double) max;
            nvs = vs / ss;
        }
        all.put("CS", cs);
        all.put("VS", vs);
        all.put("SS", ss);
        all.put("NVS", nvs);
        NewSumSimilarity res = new NewSumSimilarity();
        for (String name : names) {
            res.put(name, all.get(name));
        }
        return res;
    }

    /**
     * The Jaccard similarity (JS) of two sets; 0 when both are empty.
     */
    protected static NewSumSimilarity jaccardSimilarity(Set<String> a, Set<String> b) {
        Set<String> union = new HashSet<>(a);
        union.addAll(b);
        Set<String> common = new HashSet<>(a);
        common.retainAll(b);
        NewSumSimilarity res = new NewSumSimilarity();
        // {a, b} and {b, c} share 1 of 3 elements, so JS ≈ 0.33.
        res.put("JS", union.isEmpty() ? 0 : common.size() / (double) union.size());
        return res;
    }
}
