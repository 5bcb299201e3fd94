/*
 * Holds one labelled document pair for the named-entity feature experiments: the two document
 * strings, a ground-truth match flag, and similarity maps keyed by comparator name and then by
 * similarity name. It is written to MongoDB through toJSON, and NEPairFeatDBA looks up the
 * hashcode field in that JSON to avoid storing a pair twice.
 */
package org.renrefen.newsum.server.clustering.experiments.nefeat;

import com.google.gson.GsonBuilder;

import gr.demokritos.iit.jinsect.structs.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class NEPairFeat {
    private Pair<String, String> docs;
    private Map<String, Map<String, Double>> features;
    private boolean match;
    /**
     * Cached once at construction from hashCode() and serialized along with the other fields; it
     * is not recomputed later.
     */
    private int hashcode;

    public NEPairFeat(String doc1, String doc2, boolean areTrullyMatched) {
        this.docs = new Pair<>(doc1, doc2);
        this.match = areTrullyMatched;
        this.features = new HashMap<>();
        this.hashcode = hashCode();
    }

    public String getDoc1() {
        return this.docs.getFirst();
    }

    public String getDoc2() {
        return this.docs.getSecond();
    }
    
    public void setFeatures(Map<String, Map<String, Double>> features) {
        this.features = features;
    }

    public Map<String, Map<String, Double>> getFeatures() {
        return features;
    }

    public boolean AreMatched() {
        return match;
    }

    public void setAreMatched(boolean areTrullyMatched) {
        match = areTrullyMatched;
    }
    
    @Override
    public int hashCode() {
        // Hashing the documents as a set makes the value order-independent: (a, b) and (b, a) hash
        // alike, and a pair with doc1 equal to doc2 hashes as a one-element set.
        Set<String> hs = new HashSet<>();
        hs.add(docs.getFirst());
        hs.add(docs.getSecond());
        return hs.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NEPairFeat other = (NEPairFeat) obj;
        if (!Objects.equals(this.docs, other.docs)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "NEPairFeat{" + "docs=" + docs + ", features=" + features + ", match=" + match + ", hashcode=" + hashcode + '}';
    }

    public String toJSON() {
        return new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create().toJson(this, NEPairFeat.class);
    }

}
