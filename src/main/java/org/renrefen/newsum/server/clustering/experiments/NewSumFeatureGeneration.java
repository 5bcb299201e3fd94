/*
 * Builds a labelled feature set for pairs of articles and stores it in MongoDB. main loads
 * articles and their known neighbour links from JSON pair files. It forms candidate pairs of
 * articles that share a category but come from different sources, splitting that work across a
 * thread pool when the input is large. It then runs each configured comparator on every pair. One
 * NEPairFeat record per pair holds the two texts, a match flag taken from the neighbour links and
 * each comparator's similarity values. initLogger runs first so that every later log call also
 * reaches the timestamped log file.
 */
package org.renrefen.newsum.server.clustering.experiments;

import gr.demokritos.iit.jinsect.structs.Pair;
import gr.demokritos.iit.jinsect.utils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.renrefen.newsum.server.clustering.comparison.CapitalizedWordComparator;
import org.renrefen.newsum.server.clustering.comparison.CapitalizedWordsCharVSComparator;
import org.renrefen.newsum.server.clustering.comparison.CharVSComparator;
import org.renrefen.newsum.server.clustering.comparison.DefaultComparator;
import org.renrefen.newsum.server.clustering.comparison.HistogramComparator;
import org.renrefen.newsum.server.clustering.comparison.IComparator;
import org.renrefen.newsum.server.clustering.comparison.LookupTokenComparator;
import org.renrefen.newsum.server.clustering.comparison.MinWordLengthCharComparator;
import org.renrefen.newsum.server.clustering.comparison.NERTokenComparator;
import org.renrefen.newsum.server.clustering.comparison.NormCharVSComparator;
import org.renrefen.newsum.server.clustering.comparison.utils.Comparators;
import org.renrefen.newsum.server.clustering.comparison.utils.Threshold;
import org.renrefen.newsum.server.clustering.experiments.evaluation.Evaluator;
import org.renrefen.newsum.server.clustering.experiments.nefeat.NEPairFeat;
import org.renrefen.newsum.server.clustering.experiments.nefeat.NEPairFeatDBA;
import org.renrefen.newsum.server.clustering.experiments.utils.Utils;
import org.renrefen.newsum.server.clustering.similarity.NewSumSimilarity;
import org.renrefen.newsum.server.model.structures.Article;
import org.renrefen.newsum.server.nlp.sentsplit.OpenNLPSentenceSplitter;
import org.renrefen.newsum.server.store.InsectFileIO;
import org.renrefen.newsum.server.store.mongo.MongoIO;
import org.renrefen.newsum.server.utils.Configuration;

public class NewSumFeatureGeneration {
    /* We define some paths as constants */
    //Input directory switch
    protected static final String DATA_DIR_SWITCH = "dataDir";
    /**
     * Platform separator and working directory, joined with DATA and LOGFOLDER by initLogger into
     * the log file path.
     */
    protected static final String FILE_SEPARATOR = System.getProperty("file.separator");
    protected static final String USER_DIR = System.getProperty("user.dir");
    protected static final String DATA = "data";
    protected static final String LOGFOLDER = "Logs";
    /**
     * Anonymous logger shared by every static method here and handed out by getLogger; initLogger
     * adds a file handler to it, while its parent handlers still print to the console.
     */
    private static final Logger LOGGER = Logger.getAnonymousLogger();
    /**
     * Evaluated once when the class loads, so all log lines of one run go to a single file named
     * from the current epoch milliseconds, as in eval_<milliseconds>.log.
     */
    public static final String LOGNAME = "eval_" + new Date().getTime() + ".log";

    /**
     * Mutable shared path: the evaluator and each comparator read their thresholds from the file
     * it names, so any change has to happen before main builds them.
     */
    public static String thresholdPath = "./data/threshold.json";

    /**
     * @param args
     *            the command line arguments
     * @throws java.net.UnknownHostException
     *            Possible connection errors
     */
    public static void main(String[] args) throws UnknownHostException {
      // Switches are parsed into a table, from which only the data directory is read below.
      Hashtable hArgs = utils.parseCommandLineSwitches(args);
      // Attaching the file handler before anything else logs puts the whole run into the log file.
      initLogger();
      
      try {
          // The file store is a one-time global; if it was already set up, the exception is logged
          // and the run goes on.
          InsectFileIO.initialize("./data/");
      } catch (InsectFileIO.AlreadyInitializedException ex) {
          Logger.getLogger(NewSumClusteringTest.class.getName()).log(Level.SEVERE, null, ex);
      }

      int iSuccess = 0;
      int iFailure = 0;
      int iPossibleSuccess = 0;

      // Without -dataDir the JSON pairs are read from /tmp/car_pairs/.
      String sDir = utils.getSwitch(hArgs, DATA_DIR_SWITCH, "/tmp/car_pairs/");

      Evaluator eval = new Evaluator(new Date(),
                                     new Threshold(thresholdPath));

        String sName = "CAR";
        LOGGER.log(Level.INFO, "Working on Directory: {0}", sDir);
        // Each key is an article and its value the set of articles marked as its neighbours; the
        // keys supply the articles to pair and the sets supply the match labels below.
        Map<Article, Set<Article>> mNeighboursPerArticle = Utils.loadArticlesAndConnectionsFromJSONPairs(sDir);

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

        MongoIO m = MongoIO.getInstance();
        // The Mongo singleton is connected here, ahead of building NEPairFeatDBA on it and storing
        // records.
        m.initializeDB("localhost", 27017, "newsum_car",
                "newsumCarUser", "<DB_PASSWORD>");

        NEPairFeatDBA store = new NEPairFeatDBA(m, "EN");
        String features_collection = "ne_features";

        // A LinkedHashMap keeps the comparators in insertion order, so every pair runs them in the
        // same order; the sentence splitter is passed only to the NER comparator.
        Map<Comparators, IComparator> comparators = new LinkedHashMap<>();
        OpenNLPSentenceSplitter sentenceSplitter = new OpenNLPSentenceSplitter(
                                                    "NewSumV3/dataEN/Tools/splitModel_EN.dat",
                                                    "NewSumV3/dataEN/Tools/SentenceSplitterTraining_EN",
                                                    "EN");
        comparators.put(Comparators.NER_TOKEN_COMPARATOR, new NERTokenComparator(thresholdPath, sentenceSplitter));
        comparators.put(Comparators.LOOKUP_TOKEN_COMPARATOR, new LookupTokenComparator(thresholdPath));
        comparators.put(Comparators.DEFAULT_COMPARATOR, new DefaultComparator(thresholdPath));
        comparators.put(Comparators.NORM_CHAR_VS_COMPARATOR, new NormCharVSComparator(thresholdPath));
        comparators.put(Comparators.MIN_WORD_LENGTH_CHAR_COMPARATOR, new MinWordLengthCharComparator(thresholdPath));
        comparators.put(Comparators.HISTOGRAM_COMPARATOR, new HistogramComparator(thresholdPath));
        comparators.put(Comparators.CHAR_VS_COMPARATOR, new CharVSComparator(thresholdPath));
        comparators.put(Comparators.CAPITALIZED_WORD_COMPARATOR, new CapitalizedWordComparator(thresholdPath));
        comparators.put(Comparators.CAPITALIZED_WORDS_CHAR_VS_COMPARATOR, new CapitalizedWordsCharVSComparator(thresholdPath));
        // Only articles that are keys of the map take part in pairing.
        List<Pair<Article, Article>> article_pairs = getPairs(new ArrayList<>(mNeighboursPerArticle.keySet()));

        LOGGER.log(Level.INFO, "generating features from {0} pairs...", article_pairs.size());
        for (Pair<Article, Article> each : article_pairs) {
            Article first = each.getFirst();
            Article second = each.getSecond();
            // Each side's text is its title and description joined by one space.
            String t1 = first.getTitle() + " " + first.getDescription();
            String t2 = second.getTitle() + " " + second.getDescription();
            // The label is read from the first article's neighbour set only; first is always a key
            // because pairs are built from the key set.
            boolean match = mNeighboursPerArticle.get(first).contains(second);
            NEPairFeat tmp_feat_pair = new NEPairFeat(t1, t2, match);

            // Keyed by comparator name, each value a fresh copy of that comparator's similarity
            // values keyed by measure name.
            Map<String, Map<String, Double>> pair_sim_res = new HashMap<>();
            for (Map.Entry<Comparators, IComparator> eachComp :
                    comparators.entrySet()) {
                Map<String, Double> comp_sim_res = new LinkedHashMap<>();
                String comp_name = eachComp.getKey().getValue();
                IComparator comp = eachComp.getValue();
                NewSumSimilarity nssim
                        = comp.compareArticles(first, second);
                comp_sim_res.putAll(nssim.getSimilarityStringMap());
                pair_sim_res.put(comp_name, comp_sim_res);
            }
            tmp_feat_pair.setFeatures(pair_sim_res);
            // Each record is stored as soon as its pair is done, so an exception midway leaves the
            // records already written in place.
            store.storeNEPairFeat(tmp_feat_pair, features_collection);
        }
        LOGGER.log(Level.INFO, "checking all pairs... Done.");
    }
    
    protected static void initLogger() {
        // Yields <working dir>/data/Logs/eval_<milliseconds>.log; the Logs folder is not created
        // here.
        String logFilePath = USER_DIR + FILE_SEPARATOR + DATA + FILE_SEPARATOR + LOGFOLDER + FILE_SEPARATOR + LOGNAME;
        try {
            // If the handler cannot open the file, for instance because the folder is missing, a
            // warning is logged and the logger keeps only its console output.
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
     * if needed, define the programmatic contract to extending classes
     * @return the logger object
     */
    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Returns the pairs of articles with equal category and different source. Inputs below twice
     * the processor count go to the single-threaded version. Otherwise the list is cut into
     * chunks, and each pooled task pairs its own chunk with itself and with all later chunks.
     * Results merge into a synchronized list, so each cross-chunk pair comes from exactly one task
     * and the merged order is unspecified.
     */
    private static List<Pair<Article, Article>> getPairs(List<Article> articles) {
        final List<Pair<Article, Article>> res
                = Collections.<Pair<Article, Article>>synchronizedList(new ArrayList<Pair<Article, Article>>());

        LOGGER.log(Level.INFO, "Creating Pairs...");

        int iThreads = Runtime.getRuntime().availableProcessors();

        // if input is small enough, process the comparisons the standard (usual) way
        if (articles.size() < iThreads*2) {
            // For example, with 4 processors and 7 articles, 7 < 8, so no pool is started.
            return getSingleThreadedPairs(articles);
        }

        ExecutorService es = Executors.newFixedThreadPool(iThreads);
        // The list holds at least 2 x iThreads articles here, so iParts is at least 2. With 10
        // articles and 4 threads iParts is 2, giving chunks [0,2), [2,4), [4,6), [6,8) and [8,10):
        // one more chunk than threads, so the extra task waits in the pool queue.
        int iParts = articles.size() / iThreads;

        final List<List<Article>> allLists = new ArrayList<List<Article>>();
        for (int i = 0; i < articles.size(); i+=iParts) {
            // The last chunk is cut to what remains; the chunks are views of the input list, so
            // that list must not change while tasks run.
            allLists.add(articles.subList(i, i + Math.min(iParts, articles.size()-i)));
        }

        for (final ListIterator<List<Article>> it = allLists.listIterator();
                it.hasNext(); ) {
            // take the chunk here, so that each task gets its own part
            final int tmpIndex = it.nextIndex();
            final List<Article> tmpList = it.next();
            es.submit(new Runnable() {
                @Override
                public void run() {
                    // Each task has its own set, so tasks share nothing while pairing.
                    HashSet<Pair<Article, Article>> tmpPairs =
                            new HashSet<Pair<Article, Article>>();

                    List<Article> tmpRemained = new ArrayList<Article>();

                    // The remainder starts at the task's own index, so it includes the task's own
                    // chunk as well as every later chunk.
                    for (ListIterator<List<Article>> remainedIter =
                            allLists.listIterator(tmpIndex);
                            remainedIter.hasNext(); ) {
                        List<Article> nextList = remainedIter.next();
                        tmpRemained.addAll(nextList);
                    }

                    for (ListIterator<Article> curListIter = tmpList.listIterator();
                            curListIter.hasNext(); ) {
                        Article aFirst = curListIter.next();
                        for (ListIterator<Article> others = tmpRemained.listIterator();
                                others.hasNext(); ) {
                            Article aSecond = others.next();

                            // An article meets itself in the remainder but has the same source, so
                            // it is never paired with itself.
                            if (aFirst.getCategory().equals(aSecond.getCategory())
                                    && aFirst.getSource().equals(aSecond.getSource()) == false) {
                                Pair<Article, Article> reverse
                                        = new Pair<Article, Article>(aSecond, aFirst);
                                // Inside its own chunk a task visits both (a,b) and (b,a);
                                // checking for the reverse in the task's set keeps the orientation
                                // seen first.
                                if (!tmpPairs.contains(reverse)) {
                                    tmpPairs.add(new Pair<Article, Article>(aFirst, aSecond));
                                }
                            }
                        }
                    }

                    // Merging once per task keeps the lock on the shared list short.
                    synchronized (res) {
                        res.addAll(tmpPairs);
                    }
                }
            });
        }

        // shutdown lets queued tasks still run, and awaitTermination then blocks for up to one
        // day.
        es.shutdown();
        try {
            es.awaitTermination(1, TimeUnit.DAYS);
        } catch (InterruptedException ex) {
            // After an interrupt the method stops waiting and returns, so res may lack pairs from
            // tasks that have not yet merged.
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }

        LOGGER.log(Level.INFO, "Created {0} Article Pairs", res.size());
        return res;
    }

    /**
     * Scans each i<j index pair once and keeps those with equal category and different source.
     * Matches are inserted at the front, so the list ends in reverse order of discovery. Each
     * contains check walks the whole linked list.
     */
    private static List<Pair<Article, Article>> getSingleThreadedPairs(List<Article> lsArticleList) {
        // foreach article a
        List<Pair<Article, Article>> llArPairs = new LinkedList<Pair<Article, Article>>();
        for (int i = 0; i < lsArticleList.size() - 1; i++) {
            Article aFirst = lsArticleList.get(i);
            // for each article b in 1..n
            for (int j = i + 1; j < lsArticleList.size(); j++) {
                Article aSecond = lsArticleList.get(j);
                // if b.category = a.category and b.site != a.site, then
                // add PAIR that needs to be compared to the list
                if (aFirst.getCategory().equals(aSecond.getCategory())
                        && aFirst.getSource().equals(aSecond.getSource()) == false) {
                    Pair<Article, Article> tmpPair = new Pair<Article, Article>(aFirst, aSecond);
                    Pair<Article, Article> reverse = new Pair<Article, Article>(aSecond, aFirst);
                    if (!llArPairs.contains(tmpPair) && !llArPairs.contains(reverse)) {
                        llArPairs.add(0, tmpPair);
                    }
                }
            }
        }
        LOGGER.log(Level.INFO, "Created {0} Pairs", llArPairs.size());
        return llArPairs;
    }

    public void syntax() {
        System.err.println("Syntax: " + NewSumFeatureGeneration.class.getCanonicalName()
                + " -" + DATA_DIR_SWITCH + "=/path/to/data/");
    }

}
