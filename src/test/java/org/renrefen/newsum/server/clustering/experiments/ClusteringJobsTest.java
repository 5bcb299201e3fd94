/*
 * Runs each clustering experiment's main end to end on five articles in a temporary folder, then
 * checks what the job logged or wrote. Both CSV jobs must get all 10 pairs right. The topic
 * clustering must report 2 neighbour pairs and 8 other pairs correct. The NER threshold sweep must
 * write one evaluation file of 20 lines. capture collects a logger's messages while a job runs.
 */
package org.renrefen.newsum.server.clustering.experiments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renrefen.newsum.server.clustering.experiments.evaluation.Evaluator;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * The clustering jobs, each through its main on a small data folder: two stories of two
 * articles each and a lone article, so 2 neighbour pairs and 8 other pairs.
 */
class ClusteringJobsTest {

    /**
     * Columns are title, description, source, category and label. The label ties rows 0 and 1 into
     * one story and rows 2 and 3 into another, and leaves row 4 alone.
     */
    static final String[][] ARTICLES = {
        {"Earthquake hits central Italy", "A strong earthquake struck central Italy on Monday, damaging buildings in several towns.", "bbc", "World", "quake"},
        {"Strong earthquake strikes central Italy", "Buildings were damaged in several towns after a strong earthquake struck central Italy.", "cnn", "World", "quake"},
        {"Central bank raises interest rates", "The European Central Bank raised interest rates by a quarter point to fight inflation.", "bbc", "Economy", "ecb"},
        {"ECB raises interest rates to fight inflation", "The European Central Bank raised its interest rates by a quarter point on Thursday.", "reuters", "Economy", "ecb"},
        {"Local team wins cup final", "The home side won the cup final with a late goal in front of a full stadium.", "local", "Sports", "lone"},
    };

    /** Writes the articles as a CSV file whose label is in column 19, the last one. */
    static String csvFolder(Path dir, String fileName) throws Exception {
        // The header has 4 named columns, then 15 empty ones, then label: 20 columns in all, with
        // label at index 19.
        StringBuilder sb = new StringBuilder("title,description,source,category" + ",".repeat(15) + ",label\n");
        for (String[] a : ARTICLES) {
            // Category sits at index 3, and 16 commas move the label to index 19, matching the
            // header. Descriptions are quoted because some contain commas.
            sb.append(String.join(",", a[0], '"' + a[1] + '"', a[2], a[3])).append(",".repeat(16)).append(a[4]).append('\n');
        }
        Files.write(dir.resolve(fileName), sb.toString().getBytes(StandardCharsets.UTF_8));
        // The returned path ends with a separator, like Configuration's paths.
        return dir.toString() + File.separator;
    }

    static List<String> capture(Logger logger, Runnable job) {
        List<String> messages = new ArrayList<>();
        // Records getMessage only, the raw message with no parameters filled in.
        Handler h = new Handler() {
            @Override
            public void publish(LogRecord r) {
                messages.add(r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(h);
        try {
            job.run();
        } finally {
            logger.removeHandler(h);
        }
        return messages;
    }

    @Test
    void customClusteringScoresEveryPair(@TempDir Path dir) throws Exception {
        String dataDir = csvFolder(dir, "news.csv");
        List<String> log = capture(CustomClusteringTest.getLogger(),
                () -> CustomClusteringTest.main(new String[] {"-dataDir=" + dataDir}));
        // Only the last logged message is checked: the overall score, with all 10 pairs right.
        assertEquals("OVERALL\nSuccess: 10 out of 10 (100.00%)\n", log.get(log.size() - 1));
    }

    @Test
    void newSumClusteringScoresEveryPair(@TempDir Path dir) throws Exception {
        String dataDir = csvFolder(dir, "news.csv");
        List<String> log = capture(NewSumClusteringTest.getLogger(),
                () -> NewSumClusteringTest.main(new String[] {"-dataDir=" + dataDir}));
        assertEquals("OVERALL\nSuccess: 10 out of 10 (100.00%)\n", log.get(log.size() - 1));
    }

    @Test
    void topicsClusteringEvaluatesTopicClusters(@TempDir Path dir) throws Exception {
        String dataDir = csvFolder(dir, "Κόσμος-Total.csv");
        List<String> log = capture(Logger.getLogger(Evaluator.class.getName()),
                () -> TopicsClusteringTest.main(new String[] {"-dataDir=" + dataDir}));
        // Evaluator logs exactly one message for this run.
        assertEquals(1, log.size());
        // Both neighbour pairs share a cluster, and all 8 other pairs are kept apart.
        assertTrue(log.get(0).endsWith("N success: 2, N failure: 0, NN success: 8, NN failure: 0"), log.get(0));
    }

    @Test
    void lookupSweepWritesOneRowPerThreshold(@TempDir Path dir) throws Exception {
        // i takes only 0 and 2, writing 0.json with the two quake articles and 2.json with the two
        // economy articles. The lone article is left out.
        for (int i = 0; i < 4; i += 2) {
            Files.writeString(dir.resolve(i + ".json"), "[" + json(ARTICLES[i]) + "," + json(ARTICLES[i + 1]) + "]");
        }
        // Set one second back, so a file system that stores coarse timestamps still dates the new
        // file at or after start.
        long start = System.currentTimeMillis() - 1000;
        NewSumClusteringNERTest.main(new String[] {"-dataDir=" + dir + File.separator});
        // The sweep writes into the working directory, not the data folder. The file is found by
        // name prefix and time, then deleted after reading.
        File[] written = new File(".").listFiles(
                f -> f.getName().startsWith("evaluation_") && f.lastModified() >= start);
        assertEquals(1, written.length);
        List<String> rows = Files.readAllLines(written[0].toPath());
        written[0].delete();
        assertEquals(20, rows.size());
        // the lowest threshold joins everything, the highest nothing
        assertEquals("0.05;100.00%;0.00%", rows.get(1));
        assertTrue(rows.get(19).endsWith(";0.00%;100.00%"), rows.get(19));
    }

    /**
     * Gson writes only the four Article fields and drops the label a[4]. In the JSON jobs, the
     * grouping therefore comes from which file holds an article.
     */
    static String json(String[] a) {
        return new Gson().toJson(new Article(a[0], a[1], a[2], a[3]));
    }
}
