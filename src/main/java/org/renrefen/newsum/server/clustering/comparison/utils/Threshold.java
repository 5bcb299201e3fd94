package org.renrefen.newsum.server.clustering.comparison.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The thresholds of a JSON file: one object, from a name (a comparator's simple class name, or
 * AgglomerativeClustering) to its threshold.
 */
public class Threshold {

    private final Map<String, Double> thresholds;

    public Threshold(String path) {
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken keeps the generic type for Gson. LinkedHashMap keeps the
            // file's order for toString.
            thresholds = new Gson().fromJson(in, new TypeToken<LinkedHashMap<String, Double>>() { }.getType());
        } catch (IOException ex) {
            // Wrapped as unchecked, so a missing or unreadable file fails the constructor without
            // a throws clause.
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Returns null when the file has no threshold of that name.
     */
    public Double getThreshold(String name) {
        return thresholds.get(name);
    }

    @Override
    public String toString() {
        return thresholds.toString();
    }
}
