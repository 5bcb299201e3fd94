/*
 * Checks two-stage clustering against a hand-labelled CSV of article groups. main reads the
 * articles and their ground-truth neighbours and clusters them with an ArticleClusterer whose
 * saving is switched off. The resulting topics seed a TopicsClusterer, and that second stage's
 * per-article clusters are scored against the CSV. Each calculateClusters call comes before the
 * getters that read its output.
 */
package org.renrefen.newsum.server.clustering.experiments;

import gr.demokritos.iit.jinsect.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renrefen.newsum.server.clustering.ArticleClusterer;
import org.renrefen.newsum.server.clustering.comparison.utils.Threshold;
import org.renrefen.newsum.server.clustering.experiments.clustering.TopicsClusterer;
import org.renrefen.newsum.server.clustering.experiments.evaluation.Evaluator;
import org.renrefen.newsum.server.clustering.experiments.utils.Utils;
import org.renrefen.newsum.server.model.structures.Article;
import org.renrefen.newsum.server.model.structures.Topic;
import org.renrefen.newsum.server.store.InsectFileIO;
import org.renrefen.newsum.server.utils.Configuration;

/**
 * Testing of Clusterer, according to pre-defined groups of Articles. The ground
 * truth is defined by the data contained in the supplied file.
 */
public class TopicsClusteringTest extends NewSumClusteringTest {

    public static void main(String[] args) {
        Hashtable hArgs = utils.parseCommandLineSwitches(args);
        NewSumClusteringTest.initLogger();

        // io stays null when the store was already initialized, and that null is what both
        // clusterers receive.
        InsectFileIO io = null;
        try {
            io = InsectFileIO.initialize("./data/");
        } catch (InsectFileIO.AlreadyInitializedException ex) {
            Logger.getLogger(TopicsClusteringTest.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The default directory sits under the data folder of the working directory.
        String sDir = utils.getSwitch(hArgs,
                                      NewSumClusteringTest.DATA_DIR_SWITCH,
                                      NewSumClusteringTest.USER_DIR +
        NewSumClusteringTest.FILE_SEPARATOR + NewSumClusteringTest.DATA +
        NewSumClusteringTest.FILE_SEPARATOR + "2014-02-27-greek_Clustered_train/");

        // The directory is joined to the file name directly, so a -dataDir value needs a trailing
        // separator.
        String sFile = sDir + "Κόσμος-Total.csv";

        Map<Article, Set<Article>> mNeighboursPerArticle = Utils.loadArticlesAndConnectionsFromCSV(sFile);
        Configuration cTmp = new Configuration() {
            @Override
            public String getArticlePath() {
                return "./data/";
            }
            @Override
            public String getBaseDir() {
                return "./data/";
            }
        };

        ArticleClusterer c = new ArticleClusterer(
                new ArrayList<>(mNeighboursPerArticle.keySet()), cTmp,
                io) {
                    // A no-op, so clustering these labelled articles writes nothing back to
                    // storage.
                    @Override
                    public void saveAllClusteredArticles() throws IOException {
                        ; //don't save; to not spoil articles...
                    }
        };

        c.calculateClusters();

        // First-pass topics, keyed by string, seed the topic clusterer.
        Map<String, Topic> existingCluster = c.getArticlesPerCluster();
        TopicsClusterer tc = new TopicsClusterer(cTmp, io,
                existingCluster);
        tc.calculateClusters();

        tc.getTopicListPerCluster();

        Evaluator eval = new Evaluator(new Date(),
                                       new Threshold(thresholdPath));
        // The CSV path and its neighbour map serve as ground truth for the second-stage cluster of
        // each article.
        eval.evaluate(sFile, mNeighboursPerArticle, tc.getClusterPerArticle());
    }

}
