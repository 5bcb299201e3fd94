/*
 * Sweeps a similarity threshold over one directory of article pairs and measures how well the
 * resulting clusters match the known pair connections. main loads the articles and their neighbour
 * sets once. Then, for each threshold from 0.05 to 0.95, it builds an ArticleClusterer whose match
 * test compares LookupTokenComparator similarity with that threshold, runs the clustering,
 * evaluates the cluster-per-article map with the shared Evaluator and appends one row. The rows
 * stay in memory and are written to a single evaluation file only after every threshold has run.
 */
package org.renrefen.newsum.server.clustering.experiments;

import gr.demokritos.iit.jinsect.utils;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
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

import org.apache.commons.io.FileUtils;
import org.renrefen.newsum.server.clustering.ArticleClusterer;
import org.renrefen.newsum.server.clustering.comparison.IComparator;
import org.renrefen.newsum.server.clustering.comparison.LookupTokenComparator;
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
public class NewSumClusteringNERTest {

    protected final static String DATA_DIR_SWITCH = "dataDir";
    protected final static String FILE_SEPARATOR = System.getProperty("file.separator");
    protected final static String USER_DIR = System.getProperty("user.dir");
    protected final static String DATA = "data";
    protected final static String LOGFOLDER = "Logs";
    /**
     * Shared static logger; records reach the log file only after initLogger has attached its
     * handler.
     */
    private final static Logger LOGGER    = Logger.getAnonymousLogger();
    /**
     * Name of the evaluation log file
     */
    public final static String LOGNAME = "eval_"+new Date().getTime()+".log";
    /**
     *path to thresholdHolder
     */
    public static String thresholdPath = "./data/threshold.json";

    /**
     * cluster the article pairs using the lookup token similarity for a range
     * of thresholds and write the evaluation results per threshold to a file
     *
     * @param args a {@link String}[] holding the command line arguments of the
     * expected form
     * <code>-dataDir=/tmp/data</code>
     */
    public static void main(String[] args) throws UnknownHostException {
        Hashtable<String, String> hArgs = utils.parseCommandLineSwitches(args);
        initLogger();
      
        InsectFileIO io = null;
        try {
            // If initialize throws, io stays null, and that null is passed to every
            // clusterer below.
            io = InsectFileIO.initialize("./data/");
        } catch (InsectFileIO.AlreadyInitializedException ex) {
            Logger.getLogger(NewSumClusteringTest.class.getName()).log(Level.SEVERE, null, ex);
        }

        // These totals are never reset between thresholds, so they accumulate over the whole sweep
        // rather than per threshold.
        int iSuccess = 0;
        int iFailure = 0;
        int iPossibleSuccess = 0;
        // Unlike the CSV experiments, the directory is not checked for readability before loading.
        String sDir = utils.getSwitch(hArgs, DATA_DIR_SWITCH, 
                "/tmp/car_pairs/" );
  
        
        // One Evaluator serves every threshold; each evaluate call below also receives the
        // threshold that produced the clusters.
        Evaluator eval = new Evaluator(new Date(), new Threshold(thresholdPath));
            
            // Fixed label passed to the Evaluator where the CSV experiments pass a file name,
            // since the whole directory is read as one dataset.
            String sName = "CAR";
            LOGGER.log(Level.INFO, "Working on Directory: {0}", sDir);
            
            // Loaded once and reused for all thresholds: each key is an article from the pair
            // files and its value holds its known neighbours.
            Map<Article, Set<Article>> mNeighboursPerArticle = Utils.loadArticlesAndConnectionsFromJSONPairs(sDir);

            // Given to each clusterer as its configuration, pointing both the article path and the
            // base dir at ./data/.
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
            
            // Columns are separated by ';', and this header names the three columns of every row
            // appended in the loop.
            StringBuilder sb = new StringBuilder();
            sb.append("Lookup Similarity threshold;Neighbours success;Non Neighbours success").append("\n");
            
            // The 0.96 bound lies between 0.95 and 1.0, so rounding error accumulated in d cannot
            // add or drop a step: there are 19 thresholds, roughly 0.05, 0.10, ..., 0.95.
            for (double d = 0.05; d < 0.96; d +=0.05) {
                
                // The anonymous clusterer can capture only effectively final locals, and d changes
                // on every pass, so its current value is copied here.
                final double cur = d;

                // A new comparator is built for each threshold from thresholdPath; only its
                // articleSimilarity value is used here, compared against cur.
                IComparator cvcComp = new LookupTokenComparator(thresholdPath);
                // The clusterer receives the map's keys as a raw ArrayList, in the map's key
                // iteration order, together with the io from above.
                ArticleClusterer c = new ArticleClusterer(new ArrayList(mNeighboursPerArticle.keySet()), cTmp, io) {

                    @Override
                    public void saveAllClusteredArticles() throws IOException {
                        // nothing is stored in this experiment
                    }

                    @Override
                    public boolean getMatch(Article artFirst, Article artSecond) {
                        // Inclusive test: a pair with similarity 0.32 matches at thresholds 0.05
                        // up to 0.30 and not from 0.35 on, so higher thresholds give fewer
                        // matches.
                        double ns = cvcComp.articleSimilarity(artFirst, artSecond);
                        return ns >= cur;
                    }
                };
               
                LOGGER.log(Level.INFO, "Performing clustering with threshold {0}...", cur);
                c.calculateClusters();
                LOGGER.log(Level.INFO, "Performing clustering... Done.");
                // store for each article the cluster it was assigned to, so that
                // it can be checked against the known neighbours
                HashMap<Article, String> extractedTopics = c.getClusterPerArticle();
                
                 // Printed to standard output, not to the log.
                 System.out.println("extracted topics Articles: "+extractedTopics.size()); 
                Map<String, Double> thresholds = new HashMap<String, Double>();
                // The key Lookup labels this threshold in the Evaluator's output.
                thresholds.put("Lookup", cur);
                EvalResult categRes = eval.evaluate(sName, mNeighboursPerArticle, extractedTopics,thresholds);
                iSuccess += categRes.getiNSuccess() + categRes.getiNNSuccess();
                iFailure += categRes.getiNFailure() + categRes.getiNNFailure();
                iPossibleSuccess = iSuccess + iFailure;
                // Because the totals accumulate, this figure covers every threshold run so far,
                // not just cur. The row appended next uses only this threshold's result and the
                // raw d, which can show rounding digits. Its neighbour column is NSuccess /
                // (NSuccess + NFailure), so 30 and 10 give 75.00%; if both counts are 0 the column
                // prints NaN%.
                LOGGER.log(Level.INFO, String.format("OVERALL\nSuccess: %d out of %d (%4.2f%%)\n", iSuccess, iPossibleSuccess, 1.0 * 100 * iSuccess / iPossibleSuccess));
                //print data
                sb.append(d).append(";").append(String.format("%4.2f%%", 100*(double)categRes.getiNSuccess()/ (categRes.getiNSuccess()+categRes.getiNFailure())))
                        .append(";").append(String.format("%4.2f%%", 100*(double)categRes.getiNNSuccess()/ (categRes.getiNNSuccess()+categRes.getiNNFailure()))).append("\n");
                
            }
            try {
                // Written to the working directory, with a name built from Date's toString; if the
                // loop throws first, none of the rows is saved.
                FileUtils.writeStringToFile(new File("./evaluation_"+new Date()), sb.toString());
            } catch (IOException ex) {
                Logger.getLogger(NewSumClusteringNERTest.class.getName()).log(Level.SEVERE, null, ex);
            }

        
        
    }
    /**
     * Opens a FileHandler under user.dir/data/Logs; on failure a warning is logged and records go
     * only to the parent handlers.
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
     * Lets other classes log through the same logger and so into the same file.
     */
    public static Logger getLogger() {
        return LOGGER;
    }
    
    /**
     * Prints the expected command line to standard error.
     */
    public void syntax() {
        System.err.println("Syntax: " + NewSumClusteringNERTest.class.getCanonicalName()
                + " -" + DATA_DIR_SWITCH + "=/path/to/data/");
    }
}
