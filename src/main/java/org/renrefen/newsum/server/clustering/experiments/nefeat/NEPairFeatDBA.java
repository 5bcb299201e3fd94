/*
 * Reads and writes, in a MongoDB collection, the pair-feature documents that NEPairFeat produces.
 * Each stored document has a "features" object keyed by comparator name, whose values map
 * similarity names to numbers, and a boolean "match" label. The read methods select documents that
 * hold the requested comparators and flatten each document's chosen comparator maps into one
 * ordered vector. They group the vectors by match value, the shape ToArffExtractor consumes.
 * Inserts are skipped when a document with the same stored hashcode exists.
 */
package org.renrefen.newsum.server.clustering.experiments.nefeat;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.QueryBuilder;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renrefen.newsum.server.store.MongoDBIO;
import org.renrefen.newsum.server.store.mongo.MongoIO;

public class NEPairFeatDBA extends MongoDBIO {

    public NEPairFeatDBA(MongoIO m, String sLang) {
        super(m, sLang);
    }
    
    /**
     * Like getFeaturesByComparators, but every key is prefixed with its comparator's abbreviation,
     * so features of different comparators only collide if two comparators share an abbreviation.
     */
    public Map<Boolean, List<Map<String, Double>>> getFeaturesFromAllComparators(List<String> comparators, 
            String collection_name, int limit) {
        Map<Boolean, List<Map<String, Double>>> res = new HashMap<>();
        DBCollection col = db.getCollection(collection_name);
        
        QueryBuilder q = QueryBuilder.start();
        for (String comp: comparators) {
            // Each comparator adds an $exists condition on features.<name>, and the conditions are
            // ANDed, so only documents carrying every requested comparator come back and
            // extractFeatures finds a map for each.
            q.and("features." + comp).exists(Boolean.TRUE);
        }
        DBCursor curs;
        if (limit == -1) {
            curs = col.find(q.get());
        } else {
            curs = col.find(q.get()).limit(limit);
        }
        while (curs.hasNext()) {
            DBObject dbo = curs.next();
            // LinkedHashMap keeps comparator order and then each comparator's own key order;
            // ToArffExtractor assigns values to attributes by this position.
            Map<String, Double> feats = new LinkedHashMap<>();
            for (String comp: comparators) {
                Map<String, Double> comp_feats = extractFeatures(dbo, comp);
                Map<String, Double> translated_feats = translate_features(comp, comp_feats);
                feats.putAll(translated_feats);
            }
            // Vectors are grouped under this label, and the list for a label is created the first
            // time that label is seen.
            Boolean match = (Boolean) dbo.get("match");
            if (res.containsKey(match)) {
                List<Map<String, Double>> resfeats = res.get(match);
                resfeats.add(feats);
                res.put(match, resfeats);
            } else {
                List<Map<String, Double>> resfeats = new ArrayList<>();
                resfeats.add(feats);
                res.put(match, resfeats);
            }
        }
        return res;
    }

    /**
     * Returns each matching document's raw, unprefixed similarity map for one comparator, grouped
     * by match label; limit -1 reads all documents.
     */
    public Map<Boolean, List<Map<String, Double>>> getFeaturesBySingleComparator(String comparator, String collection_name, int limit) {
        Map<Boolean, List<Map<String, Double>>> res = new HashMap<>();
        DBCollection col = db.getCollection(collection_name);
        
        DBObject query = new BasicDBObject();
        query.put("features." + comparator, new BasicDBObject("$exists", true));
        DBObject project = new BasicDBObject();
        project.put("features." + comparator, 1);
        project.put("match", 1);
                
        DBCursor curs;
        if (limit == -1) {
            curs = col.find(query);
        } else {
            curs = col.find(query).limit(limit);
        }
        while (curs.hasNext()) {
            DBObject dbo = curs.next();
            Map<String, Double> feats = extractFeatures(dbo, comparator);
            Boolean match = (Boolean) dbo.get("match");
            if (res.containsKey(match)) {
                List<Map<String, Double>> resfeats = res.get(match);
                resfeats.add(feats);
                res.put(match, resfeats);
            } else {
                List<Map<String, Double>> resfeats = new ArrayList<>();
                resfeats.add(feats);
                res.put(match, resfeats);
            }
        }
        return res;
    }

    public Map<Boolean, List<Map<String, Double>>> getFeaturesBySingleComparator(String comparator, String collection_name) {
        return getFeaturesBySingleComparator(comparator, collection_name, -1);
    }

    /**
     * Merges several comparators' maps without prefixing; if two comparators use the same
     * similarity name, the later comparator's value replaces the earlier one under that key.
     */
    public Map<Boolean, List<Map<String, Double>>> getFeaturesByComparators(String[] comparators, String collection_name, int limit) {
        Map<Boolean, List<Map<String, Double>>> res = new HashMap<>();
        DBCollection col = db.getCollection(collection_name);
        QueryBuilder q = QueryBuilder.start();
        for (String comp: comparators) {
            q.and("features." + comp).exists(Boolean.TRUE);
        }
        DBCursor curs;
        if (limit == -1) {
            curs = col.find(q.get());
        } else {
            curs = col.find(q.get()).limit(limit);
        }
        while (curs.hasNext()) {
            DBObject dbo = curs.next();
            Map<String, Double> feats = new LinkedHashMap<>();
            for (String comp: comparators) {
                Map<String, Double> comp_feats = extractFeatures(dbo, comp);
                feats.putAll(comp_feats);
            }
            Boolean match = (Boolean) dbo.get("match");
            if (res.containsKey(match)) {
                List<Map<String, Double>> resfeats = res.get(match);
                resfeats.add(feats);
                res.put(match, resfeats);
            } else {
                List<Map<String, Double>> resfeats = new ArrayList<>();
                resfeats.add(feats);
                res.put(match, resfeats);
            }
        }

        return res;
    }

    public void storeNEPairFeat(NEPairFeat tmp, String collection_name) {
        DBCollection col = db.getCollection(collection_name);
        DBObject query = new BasicDBObject();
        // toJSON serializes NEPairFeat's cached hashcode field, so this finds an earlier insert of
        // the same pair in either document order; if one exists, nothing is written and stored
        // features are not updated.
        query.put("hashcode", new BasicDBObject("$eq", tmp.hashCode()));
        DBObject dbo = col.findOne(query);
        if (dbo == null) {
            BasicDBObject dbins = (BasicDBObject) JSON.parse(tmp.toJSON());
            col.insert(dbins);        
        }
    }

    protected Map<String, Double> extractFeatures(DBObject dbo, String comparator) {
        // Returns the inner map for the comparator, or null when the document has no entry under
        // that name.
        LinkedHashMap<String, LinkedHashMap<String, Double>> res = (LinkedHashMap<String, LinkedHashMap<String, Double>>) dbo.get("features");
        return res.get(comparator);
    }

    /**
     * Example: comparator "CharVsComparator" with key "overall" becomes "CVC_overall"; values and
     * their order are kept.
     */
    protected Map<String, Double> translate_features(String comp, Map<String, Double> comp_feats) {
        Map<String, Double> translated = new LinkedHashMap<>();
        String comp_abbreviation = getAbbr(comp);
        for (Map.Entry<String, Double> entry : comp_feats.entrySet()) {
            String sim_name = entry.getKey();
            Double sim_value = entry.getValue();
            translated.put(comp_abbreviation + "_" + sim_name, sim_value);
        }
        
        return translated;
    }

    protected String getAbbr(String comp) {
        // Concatenates each uppercase ASCII letter in order, e.g. "NerTokenComparator" gives
        // "NTC"; a name without capitals is returned whole, so the prefix is never empty.
        Matcher m = Pattern.compile("[A-Z]").matcher(comp);
        String r = "";

        while (m.find()) {
            r += m.group();
        }
        return r.isEmpty() ? comp : r;
    }
    
}
