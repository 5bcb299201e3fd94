/*
 * Runs the feature pipeline against the in-memory MongoDB server started by MongoStandIn.
 * NewSumFeatureGeneration reads JSON pair files and stores per-pair features. NEPairFeatDBA reads
 * them back from ne_features, grouped by whether the two articles are partners.
 * ArrfExtractionSchedule then exports them as an ARFF file, whose attributes and class labels are
 * checked. A second test calls both private pair builders through reflection and checks that each
 * same-category, different-source pair appears exactly once.
 */
package org.renrefen.newsum.server.clustering.experiments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gr.demokritos.iit.jinsect.structs.Pair;
import gr.demokritos.iit.jinsect.utils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mongostandin.MongoStandIn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renrefen.newsum.server.clustering.comparison.utils.Comparators;
import org.renrefen.newsum.server.clustering.experiments.nefeat.ArrfExtractionSchedule;
import org.renrefen.newsum.server.clustering.experiments.nefeat.NEPairFeatDBA;
import org.renrefen.newsum.server.clustering.experiments.nefeat.ToArffExtractor;
import org.renrefen.newsum.server.model.structures.Article;
import org.renrefen.newsum.server.store.mongo.MongoIO;

/**
 * Feature generation into the MongoDB stand-in, then the ARFF export of what it stored.
 */
class FeatureJobsTest {

    /**
     * Runs once before the class. main registers two user:password pairs and binds localhost ports
     * 27017 and 27018, and the server keeps serving after main returns.
     */
    @BeforeAll
    static void startMongo() {
        MongoStandIn.main(new String[] {"newsumCarUser:<DB_PASSWORD>", "DB_USER_PLACEHOLDER:DB_PASSWORD_PLACEHOLDER"});
    }

    @Test
    void featuresAreStoredThenExported(@TempDir Path dir) throws Exception {
        // the quake articles of bbc and cnn, and of cnn and a third one, are partners; the economy
        // articles too. Candidate pairs: bbc-cnn, cnn-reuters, bbc-reuters (quake, not partners)
        // and the economy pair.
        String[][] a = ClusteringJobsTest.ARTICLES;
        // Same World category as the two quake articles, from a third source, so it pairs with
        // both of them.
        String[] third = {"Quake damages towns in Italy", "Several towns in central Italy were damaged by a strong earthquake.", "reuters", "World"};
        Files.writeString(dir.resolve("a.json"), "[" + ClusteringJobsTest.json(a[0]) + "," + ClusteringJobsTest.json(a[1]) + "]");
        // a[1] is in both a.json and b.json. Equal articles merge into one, so World holds three
        // articles: bbc, cnn and reuters.
        Files.writeString(dir.resolve("b.json"), "[" + ClusteringJobsTest.json(a[1]) + "," + ClusteringJobsTest.json(third) + "]");
        Files.writeString(dir.resolve("c.json"), "[" + ClusteringJobsTest.json(a[2]) + "," + ClusteringJobsTest.json(a[3]) + "]");
        NewSumFeatureGeneration.main(new String[] {"-dataDir=" + dir + File.separator});

        NEPairFeatDBA store = new NEPairFeatDBA(MongoIO.getInstance(), "EN");
        // Keyed by partner status: true holds the 3 partner pairs, false the lone bbc-reuters
        // quake pair.
        Map<Boolean, List<Map<String, Double>>> byMatch = store.getFeaturesByComparators(
                Comparators.COMPARATOR_SIMPLE_CLASS_NAMES.toArray(new String[0]), "ne_features", -1);
        assertEquals(3, byMatch.get(true).size());
        assertEquals(1, byMatch.get(false).size());
        // Feature names come back in the order DefaultComparator put them, so storage keeps that
        // order.
        assertEquals(List.of("CS", "VS", "SS", "NVS"), new ArrayList<>(store
                .getFeaturesBySingleComparator("DefaultComparator", "ne_features").get(false).get(0).keySet()));

        // Runs with no arguments. It reads the same database and writes under
        // ToArffExtractor.DEFAULT_ARFF_BASE_PATH, in a file named by the comparator names joined
        // with "-".
        ArrfExtractionSchedule.main(new String[0]);
        String arff = Files.readString(new File(ToArffExtractor.DEFAULT_ARFF_BASE_PATH,
                utils.printIterable(Comparators.COMPARATOR_SIMPLE_CLASS_NAMES, "-") + ".arff").toPath());
        // Attribute names are the comparator's abbreviation, an underscore and the feature name:
        // DefaultComparator's CS becomes DC_CS.
        for (String attribute : new String[] {"NERTC_JS", "LTC_JS", "DC_CS", "DC_NVS", "NCVSC_NVS", "MWLCC_VS",
                "HC_VS", "CVSC_VS", "CWC_JS", "CWCVSC_VS"}) {
            assertTrue(arff.contains("@attribute " + attribute + " numeric"), attribute);
        }
        String data = arff.substring(arff.indexOf("@data"));
        // The number of split parts minus one counts how often the label occurs: 3 partner rows
        // and 1 other row.
        assertEquals(3, data.split(",true").length - 1);
        assertEquals(1, data.split(",false").length - 1);
    }

    @Test
    void pairsAreSameCategoryOtherSourceWithoutReversedDuplicates() throws Exception {
        // enough articles for the multi-threaded path of getPairs
        int n = 2 * Runtime.getRuntime().availableProcessors() + 3;
        List<Article> articles = new ArrayList<>();
        int expected = 0;
        for (int i = 0; i < n; i++) {
            // Sources cycle s0 to s2 and categories c0 to c1. Articles i and j therefore share a
            // category when i and j are equal mod 2, and differ in source when they are not equal
            // mod 3.
            articles.add(new Article("t" + i, "d", "s" + i % 3, "c" + i % 2));
            for (int j = 0; j < i; j++) {
                // Counts each unordered pair once, with j below i. For i=2, j=0: both in c0,
                // sources s2 and s0, so counted. For i=6, j=0: both c0 but both s0, so not
                // counted.
                expected += (i % 2 == j % 2 && i % 3 != j % 3) ? 1 : 0;
            }
        }
        for (String name : new String[] {"getPairs", "getSingleThreadedPairs"}) {
            // Private static methods taking a List, invoked below with a null receiver.
            Method m = NewSumFeatureGeneration.class.getDeclaredMethod(name, List.class);
            m.setAccessible(true);
            Set<Set<Article>> unordered = new HashSet<>();
            for (Pair<Article, Article> p : (List<Pair<Article, Article>>) m.invoke(null, articles)) {
                assertEquals(p.getFirst().getCategory(), p.getSecond().getCategory());
                assertNotEquals(p.getFirst().getSource(), p.getSecond().getSource());
                // A two-element set ignores order, so a reversed duplicate makes add return false
                // and fails the test. Titles are distinct, so Set.of never gets equal elements.
                assertTrue(unordered.add(Set.of(p.getFirst(), p.getSecond())), name);
            }
            // Also fails when a pair is missing: the number of distinct pairs must equal the count
            // above.
            assertEquals(expected, unordered.size(), name);
        }
    }
}
