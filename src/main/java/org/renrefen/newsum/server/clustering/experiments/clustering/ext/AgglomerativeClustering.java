/*
 * Builds flat clusters bottom-up. computeClusters fills a symmetric matrix of pairwise
 * DefaultComparator scores, then repeatedly merges the two clusters with the highest mean pairwise
 * score. It stops when one cluster is left or when the best mean falls below the threshold.
 * Cluster numbers are positions in the final list, and each call rebuilds extractedTopics from
 * them.
 */
package org.renrefen.newsum.server.clustering.experiments.clustering.ext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.renrefen.newsum.server.clustering.comparison.DefaultComparator;
import org.renrefen.newsum.server.clustering.comparison.utils.Threshold;
import org.renrefen.newsum.server.model.datacollections.Articles;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Average-link agglomerative clustering on the DefaultComparator's similarity: the two closest
 * clusters are merged while their average similarity reaches the AgglomerativeClustering
 * threshold of the articles' threshold.json.
 */
public class AgglomerativeClustering {

    private final Articles articles;
    private final DefaultComparator comparator;
    private final double threshold;
    private final HashMap<Article, String> extractedTopics = new HashMap<>();

    public AgglomerativeClustering(Articles articles) {
        this.articles = articles;
        String thresholdPath = articles.getDataDir() + File.separator + "threshold.json";
        this.comparator = new DefaultComparator(thresholdPath);
        this.threshold = new Threshold(thresholdPath).getThreshold(getClass().getSimpleName());
    }

    public void computeClusters() {
        int n = articles.size();
        // The diagonal stays 0 but is never read, as averages only pair articles from two
        // different clusters.
        double[][] sim = new double[n][n];
        List<List<Integer>> clusters = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                sim[i][j] = sim[j][i] = comparator.articleSimilarity(articles.get(i), articles.get(j));
            }
            // One singleton is added per i in this same loop, so the clusters start as [[0], [1],
            // ...].
            List<Integer> single = new ArrayList<>();
            single.add(i);
            clusters.add(single);
        }
        while (clusters.size() > 1) {
            // -1 lies below any score from weightedSetSimilarity, so the first pair tried always
            // becomes the first best.
            double best = -1;
            int bestFirst = 0;
            int bestSecond = 0;
            for (int c1 = 0; c1 < clusters.size(); c1++) {
                for (int c2 = c1 + 1; c2 < clusters.size(); c2++) {
                    double sum = 0;
                    for (int i : clusters.get(c1)) {
                        for (int j : clusters.get(c2)) {
                            sum += sim[i][j];
                        }
                    }
                    // Example: clusters {0,1} and {2} with scores 0.6 and 0.4 give (0.6 + 0.4) / 2
                    // = 0.5.
                    double average = sum / (clusters.get(c1).size() * clusters.get(c2).size());
                    // The strict > keeps the earliest pair when two averages tie.
                    if (average > best) {
                        best = average;
                        bestFirst = c1;
                        bestSecond = c2;
                    }
                }
            }
            if (best < threshold) {
                break;
            }
            // bestSecond is always greater than bestFirst, so removing it leaves bestFirst's index
            // unchanged.
            clusters.get(bestFirst).addAll(clusters.remove(bestSecond));
        }
        extractedTopics.clear();
        for (int c = 0; c < clusters.size(); c++) {
            for (int i : clusters.get(c)) {
                extractedTopics.put(articles.get(i), String.valueOf(c));
            }
        }
    }

    public HashMap<Article, String> getExtractedTopics() {
        return extractedTopics;
    }

    @Override
    public String toString() {
        return "average-link agglomerative clustering, threshold " + threshold;
    }
}
