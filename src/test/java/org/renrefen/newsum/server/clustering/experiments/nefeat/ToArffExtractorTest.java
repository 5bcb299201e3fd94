/*
 * Checks two helpers of the ARFF export. With equal classes requested, generateArff keeps only as
 * many rows of each class as the smaller class has. NEPairFeatDBA abbreviates comparator names to
 * their capital letters and leaves names without capitals as they are.
 */
package org.renrefen.newsum.server.clustering.experiments.nefeat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renrefen.newsum.server.store.mongo.MongoIO;

class ToArffExtractorTest {

    @Test
    void equalClassesCutToTheSmallestClass(@TempDir Path dir) throws Exception {
        Map<Boolean, List<Map<String, Double>>> features = Map.of(
                false, List.of(Map.of("DC_CS", 0.1), Map.of("DC_CS", 0.2), Map.of("DC_CS", 0.3)),
                true, List.of(Map.of("DC_CS", 0.9)));
        // true requests equal classes. The file goes into dir, named by the given name plus .arff.
        new ToArffExtractor(dir.toString()).generateArff("equal", features, true);
        String data = Files.readString(dir.resolve("equal.arff")).split("@data")[1].trim();
        // There is one true row, so one false row remains: the first one, 0.1. Each data row is
        // the value, then the class.
        assertEquals(List.of("0.1,false", "0.9,true"), data.lines().sorted().toList());
    }

    @Test
    void abbreviationsKeepTheCapitals() {
        NEPairFeatDBA dba = new NEPairFeatDBA(MongoIO.getInstance(), "EN");
        // CapitalizedWordsCharVSComparator becomes CWCVSC, followed by an underscore and the
        // feature name.
        assertEquals(Map.of("CWCVSC_VS", 0.5),
                dba.translate_features("CapitalizedWordsCharVSComparator", Map.of("VS", 0.5)));
        // A name with no capitals comes back whole rather than empty.
        assertEquals("lower", dba.getAbbr("lower"));
    }
}
