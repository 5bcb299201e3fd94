package org.renrefen.newsum.server.clustering.experiments.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.renrefen.newsum.server.model.structures.Article;

/**
 * Loads articles with their known neighbours: each article maps to the set of the other articles
 * that report the same story.
 */
public class Utils {

    /**
     * Reads a UTF-8 CSV file with a header row, then one article a row: title, description,
     * source, category, and its cluster label in column labelColumn.
     */
    public static Map<Article, Set<Article>> loadArticlesAndConnectionsFromCSV(String file, int labelColumn) {
        return loadFromCSV(file, r -> r.get(labelColumn));
    }

    /**
     * As above, with the cluster label in the last column.
     */
    public static Map<Article, Set<Article>> loadArticlesAndConnectionsFromCSV(String file) {
        // Rows may differ in length, so each row's own last column is taken.
        return loadFromCSV(file, r -> r.get(r.size() - 1));
    }

    private static Map<Article, Set<Article>> loadFromCSV(String file, Function<CSVRecord, String> label) {
        // Linked, so the groups keep the file's order.
        Map<String, List<Article>> articlesPerLabel = new LinkedHashMap<>();
        try (Reader in = Files.newBufferedReader(new File(file).toPath(), StandardCharsets.UTF_8)) {
            List<CSVRecord> rows = CSVFormat.DEFAULT.parse(in).getRecords();
            // Skips the header row. Math.min lets an empty file give no rows instead of failing.
            for (CSVRecord r : rows.subList(Math.min(1, rows.size()), rows.size())) {
                articlesPerLabel.computeIfAbsent(label.apply(r), k -> new ArrayList<>())
                        .add(new Article(r.get(0), r.get(1), r.get(2), r.get(3)));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        Map<Article, Set<Article>> res = new HashMap<>();
        for (List<Article> group : articlesPerLabel.values()) {
            for (Article a : group) {
                // A label with only one article still gives a key, mapped to an empty set, so that
                // article is scored.
                Set<Article> others = res.computeIfAbsent(a, k -> new HashSet<>());
                for (Article b : group) {
                    // Leaves out the article itself and any equal duplicate of it.
                    if (!b.equals(a)) {
                        others.add(b);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Reads every *.json file of dir, each a JSON array of two articles (title, description,
     * source, category) that report the same story.
     */
    public static Map<Article, Set<Article>> loadArticlesAndConnectionsFromJSONPairs(String dir) {
        Map<Article, Set<Article>> res = new HashMap<>();
        Gson gson = new Gson();
        requireReadableDirectory(dir);
        // Only files whose names end in ".json" are read, in the order listFiles gives.
        for (File f : new File(dir).listFiles((d, name) -> name.endsWith(".json"))) {
            try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                // Each file must hold at least two articles, and only the first two are read.
                Article[] pair = gson.fromJson(in, Article[].class);
                // An article found in several files collects all its partners, and each pair is
                // recorded both ways.
                res.computeIfAbsent(pair[0], k -> new HashSet<>()).add(pair[1]);
                res.computeIfAbsent(pair[1], k -> new HashSet<>()).add(pair[0]);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return res;
    }

    /**
     * Throws IllegalArgumentException when dir is not a readable directory, so that listing it
     * cannot give null.
     */
    public static void requireReadableDirectory(String dir) {
        if (!new File(dir).isDirectory() || !new File(dir).canRead()) {
            throw new IllegalArgumentException("cannot read directory: " + dir);
        }
    }
}
