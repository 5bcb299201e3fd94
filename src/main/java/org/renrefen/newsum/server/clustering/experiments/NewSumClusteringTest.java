/*
 * Clusters the articles of each CSV file in a data directory with ArticleClusterer, deciding
 * pairwise matches through MinWordLengthCharComparator, and scores the clusters against the
 * neighbour sets read from the file. main reads the switches, opens the log file and initialises
 * InsectFileIO. Then, for each file, it loads the articles and neighbours, builds a comparator and
 * a clusterer over the key set, evaluates the cluster-per-article map with one shared Evaluator
 * and adds the counts to running totals. The overall rate is logged once, after the last file.
 */
package org.renrefen.newsum.server.clustering.experiments;

import gr.demokritos.iit.jinsect.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.renrefen.newsum.server.clustering.ArticleClusterer;
import org.renrefen.newsum.server.clustering.comparison.MinWordLengthCharComparator;
import org.renrefen.newsum.server.clustering.comparison.utils.Threshold;
import org.renrefen.newsum.server.clustering.experiments.evaluation.EvalResult;
import org.renrefen.newsum.server.clustering.experiments.evaluation.Evaluator;
import org.renrefen.newsum.server.clustering.experiments.utils.Utils;
import org.renrefen.newsum.server.model.structures.Article;
import org.renrefen.newsum.server.store.InsectFileIO;
import org.renrefen.newsum.server.utils.Configuration;

/**
 * Class to test the Experimental Clustering Implementations
 *
 */
public class NewSumClusteringTest {

    protected final static String DATA_DIR_SWITCH = "dataDir";
    protected final static String FILE_SEPARATOR = System.getProperty("file.separator");
    protected final static String USER_DIR = System.getProperty("user.dir");
    protected final static String DATA = "data";
    protected final static String LOGFOLDER = "Logs";
    /**
     * Anonymous logger whose parent is the root logger; initLogger adds the file handler.
     */
    private final static Logger LOGGER    = Logger.getAnonymousLogger();
    /**
     *  Name of the evaluation log file
     */
    public final static String LOGNAME = "eval_"+new Date().getTime()+".log";
    /**
     *path to thresholdHolder
     */
    public static String thresholdPath = "./data/threshold_en.json";

    /**
     * use the MinWordLength and CharacterNGram comparator to match articles;
     * use these matches to perform the clustering
     *
     * @param args a {@link String}[] holding the command line arguments of the
     * expected form
     * <code>-dataDir=/tmp/data</code>
     */
    public static void main(String[] args) {
        Hashtable<String, String> hArgs = utils.parseCommandLineSwitches(args);
        initLogger();
      
        InsectFileIO io = null;
        try {
            // If initialize throws, io stays null, and that null is passed to the
            // clusterer.
            io = InsectFileIO.initialize("./data/");
        } catch (InsectFileIO.AlreadyInitializedException ex) {
            Logger.getLogger(NewSumClusteringTest.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Totals span all files, and iPossibleSuccess is recomputed from them after each file.
        int iSuccess = 0;
        int iFailure = 0;
        int iPossibleSuccess = 0;
        // File names are appended to this path by plain concatenation below, so a dataDir value
        // must end with a separator; the default ends with '/'.
        String sDir = utils.getSwitch(hArgs, DATA_DIR_SWITCH, 
                USER_DIR + FILE_SEPARATOR + DATA + FILE_SEPARATOR
                + "/en_clustered_trained/");
  
        
        // One Evaluator for all files, reading thresholdPath, the same file the comparator is
        // built from.
        Evaluator eval = new Evaluator(new Date(), new Threshold(thresholdPath));
        // Checked before listing, because File.list returns null for a path that is not a
        // directory and the for loop could not iterate over it.
        Utils.requireReadableDirectory(sDir);
        // Only names ending in "csv" are processed.
        for (String sName : (new File(sDir)).list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith("csv");
            }
        })) {
            String sFile = sDir + sName;
            LOGGER.log(Level.INFO, "Working on file: {0}", sFile);
            
            // Each key is an article of the file and its value holds its known neighbours; the
            // keys are what gets clustered.
            Map<Article, Set<Article>> mNeighboursPerArticle = Utils.loadArticlesAndConnectionsFromCSV(sFile, 19);

            // Given to the clusterer as its configuration, with both article path and base dir set
            // to ./data/.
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

            // A new comparator is built for each file from the same threshold file.
            MinWordLengthCharComparator cvcComp = new MinWordLengthCharComparator(thresholdPath, 5);

            // The list holds the map's keys, so articles reach the clusterer in the map's key
            // iteration order.
            ArticleClusterer c = new ArticleClusterer(new ArrayList(mNeighboursPerArticle.keySet()), cTmp, io) {

                @Override
                public void saveAllClusteredArticles() throws IOException {
                    // nothing is stored in this experiment
                }

                @Override
                public boolean getMatch(Article artFirst, Article artSecond) {
                    // Every pairwise decision comes from the comparator, so this experiment's
                    // matching rule lives entirely in MinWordLengthCharComparator.
                    return cvcComp.getMatch(artFirst, artSecond);
                }
            };
            
            LOGGER.log(Level.INFO, "Performing clustering with {0}...", c.toString());
            c.calculateClusters();
            LOGGER.log(Level.INFO, "Performing clustering... Done.");
            // store for each article the cluster it was assigned to, so that
            // it can be checked against the known neighbours
            HashMap<Article, String> extractedTopics = c.getClusterPerArticle();
            
            EvalResult categRes = eval.evaluate(sName, mNeighboursPerArticle, extractedTopics);
            // Neighbour and non-neighbour outcomes are pooled: 8 neighbour successes plus 12
            // non-neighbour successes add 20 to iSuccess.
            iSuccess += categRes.getiNSuccess() + categRes.getiNNSuccess();
            iFailure += categRes.getiNFailure()+ categRes.getiNNFailure();
            iPossibleSuccess = iSuccess + iFailure;

        }
        
        // Example: 45 successes out of 60 prints 75.00%. With no csv files both totals are 0 and
        // the double division prints NaN.
        LOGGER.log(Level.INFO, String.format("OVERALL\nSuccess: %d out of %d (%4.2f%%)\n", iSuccess, iPossibleSuccess, 1.0 * 100 * iSuccess / iPossibleSuccess));
             
    }
    /**
     * Opens a FileHandler under user.dir/data/Logs; if that folder is missing, the IOException is
     * logged as a warning and records go only to the parent handlers.
     */
    protected static void initLogger() {
        String logFilePath = USER_DIR + FILE_SEPARATOR + DATA + FILE_SEPARATOR
                + LOGFOLDER + FILE_SEPARATOR + LOGNAME;
        try {
            Handler h = new FileHandler(logFilePath);
            SimpleFormatter f = new SimpleFormatter();
            h.setFormatter(f);
            LOGGER.addHandler(h);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        } catch (SecurityException ex) {
            LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
    }
    
    /**
     * Lets other classes log through the same logger and into the same file.
     */
    public static Logger getLogger() {
        return LOGGER;
    }
    
    /**
     * Prints the expected command line to standard error; an object of this class is needed to
     * call it.
     */
    public void syntax() {
        System.err.println("Syntax: " + NewSumClusteringTest.class.getCanonicalName()
                + " -" + DATA_DIR_SWITCH + "=/path/to/data/");
    }
    
}
