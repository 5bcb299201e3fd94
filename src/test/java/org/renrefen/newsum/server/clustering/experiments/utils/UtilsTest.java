/*
 * Checks the two article loaders. The CSV loader links articles whose label column holds the same
 * value, using a given column or, by default, the last one. The JSON loader reads each .json file
 * as a pair and links each article to every partner found across all files.
 */
package org.renrefen.newsum.server.clustering.experiments.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renrefen.newsum.server.model.structures.Article;

class UtilsTest {

    static final Article A = new Article("Storm, rain", "x", "s1", "c");
    static final Article B = new Article("B", "x", "s2", "c");
    static final Article C = new Article("C", "x", "s3", "c");

    @Test
    void csvGroupsByTheLabelColumn(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("f.csv");
        // The quoted title contains a comma and must stay one field, becoming A's title "Storm,
        // rain".
        Files.writeString(file, "title,description,source,category,story,other\n"
                + "\"Storm, rain\",x,s1,c,1,p\nB,x,s2,c,1,q\nC,x,s3,c,2,p\n");
        // Column 4: A and B share story 1 and C alone has 2. No article lists itself.
        assertEquals(Map.of(A, Set.of(B), B, Set.of(A), C, Set.of()),
                Utils.loadArticlesAndConnectionsFromCSV(file.toString(), 4));
        // the one-argument form reads the label from the last column
        assertEquals(Map.of(A, Set.of(C), B, Set.of(), C, Set.of(A)),
                Utils.loadArticlesAndConnectionsFromCSV(file.toString()));
    }

    @Test
    void jsonPairsLinkEachArticleToAllItsPartners(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("1.json"), new Gson().toJson(List.of(A, B)));
        Files.writeString(dir.resolve("2.json"), new Gson().toJson(List.of(B, C)));
        // A file without the .json ending is not read.
        Files.writeString(dir.resolve("ignored.txt"), "not a pair");
        // B appears in both files, so its set joins A from one file and C from the other.
        assertEquals(Map.of(A, Set.of(B), B, Set.of(A, C), C, Set.of(B)),
                Utils.loadArticlesAndConnectionsFromJSONPairs(dir.toString()));
    }
}
