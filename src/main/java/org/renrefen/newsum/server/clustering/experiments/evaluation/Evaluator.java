/*
 * Judges a clustering pair by pair. For each unordered pair of articles in the neighbour map, it
 * checks whether the clustering put them together and whether either one lists the other as a
 * neighbour. It then counts the four outcomes into an EvalResult. The date and threshold file are
 * used only in the logged line.
 */
package org.renrefen.newsum.server.clustering.experiments.evaluation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.renrefen.newsum.server.clustering.comparison.utils.Threshold;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Scores a clustering against known neighbours, over every unordered pair of articles, and logs
 * one line per evaluation.
 */
public class Evaluator {

    private static final Logger LOGGER = Logger.getLogger(Evaluator.class.getName());

    private final Date date;
    private final Threshold threshold;

    public Evaluator(Date date, Threshold threshold) {
        this.date = date;
        this.threshold = threshold;
    }

    public EvalResult evaluate(String name, Map<Article, Set<Article>> neighbours,
            Map<Article, String> clusterPerArticle) {
        return evaluate(name, neighbours, clusterPerArticle, null);
    }

    /**
     * Logs the given thresholds, or, when null, those of the evaluator's threshold file.
     */
    public EvalResult evaluate(String name, Map<Article, Set<Article>> neighbours,
            Map<Article, String> clusterPerArticle, Map<String, Double> thresholds) {
        // Only keys of neighbours are scored, and every key's neighbour set is read, so each set
        // must be non-null.
        List<Article> articles = new ArrayList<>(neighbours.keySet());
        int nSuccess = 0, nFailure = 0, nnSuccess = 0, nnFailure = 0;
        for (int i = 0; i < articles.size(); i++) {
            Article a = articles.get(i);
            String cluster = clusterPerArticle.get(a);
            for (int j = i + 1; j < articles.size(); j++) {
                Article b = articles.get(j);
                // An article with no cluster is never together with anything, not even another
                // article without a cluster, so such pairs count as apart.
                boolean together = cluster != null && cluster.equals(clusterPerArticle.get(b));
                // Checking both directions counts a pair as neighbours even when only one side
                // lists the other.
                if (neighbours.get(a).contains(b) || neighbours.get(b).contains(a)) {
                    if (together) {
                        nSuccess++;
                    } else {
                        nFailure++;
                    }
                } else if (together) {
                    nnFailure++;
                } else {
                    nnSuccess++;
                }
            }
        }
        EvalResult res = new EvalResult(nSuccess, nFailure, nnSuccess, nnFailure);
        LOGGER.info(name + "\t" + date + "\tthresholds: " + (thresholds == null ? threshold : thresholds) + "\t" + res);
        return res;
    }
}
