package org.renrefen.newsum.server.clustering.similarity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The similarities of two articles, by name (e.g. CS, VS, SS, NVS, JS), in the order they were
 * put.
 */
public class NewSumSimilarity {

    /**
     * A LinkedHashMap keeps insertion order, so callers read the names in the order they were put.
     */
    private final Map<String, Double> similarities = new LinkedHashMap<>();

    public void put(String name, double value) {
        similarities.put(name, value);
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this object.
     */
    public Map<String, Double> getSimilarityStringMap() {
        return similarities;
    }
}
