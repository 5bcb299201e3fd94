/*
 * Runs one feature-to-ARFF export and builds comparator-name groupings for experiments. main
 * connects to a local MongoDB and reads every labelled pair document in "ne_features" that has
 * features for all comparators in Comparators.COMPARATOR_SIMPLE_CLASS_NAMES. It then hands the
 * vectors, grouped by match label, to ToArffExtractor, which writes them under its default
 * directory. The two static generators return comparator names as String[] groups, the form
 * NEPairFeatDBA.getFeaturesByComparators accepts, pairing each of seven JINSECT comparators with
 * the NER comparators.
 */
package org.renrefen.newsum.server.clustering.experiments.nefeat;

import gr.demokritos.iit.jinsect.utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.renrefen.newsum.server.clustering.comparison.utils.Comparators;
import org.renrefen.newsum.server.store.mongo.MongoIO;

public class ArrfExtractionSchedule {

    public static void main(String[] args) throws UnknownHostException {
        MongoIO m = MongoIO.getInstance();
        // The MongoIO instance is set up here and then passed to NEPairFeatDBA, whose queries run
        // against it.
        m.initializeDB("localhost", 27018, "newsum_car", "DB_USER_PLACEHOLDER", "DB_PASSWORD_PLACEHOLDER");
        NEPairFeatDBA store = new NEPairFeatDBA(m, "EN");
        String features_collection = "ne_features";
        List<String> comparators = Comparators.COMPARATOR_SIMPLE_CLASS_NAMES;
        ToArffExtractor toarff = new ToArffExtractor();
        // A limit of -1 makes the DBA query without a cursor limit, so every matching document is
        // read, and each key is prefixed with its comparator's capital-letter abbreviation.
        Map<Boolean, List<Map<String, Double>>> res = store.getFeaturesFromAllComparators(comparators, features_collection, -1);

        // The output file is named after the comparator list joined with "-"; false keeps every
        // instance of both classes instead of trimming the larger class to the smaller one's size.
        toarff.generateArff(utils.printIterable(comparators, "-"), res, false);
    }
    
    /**
     * Yields seven arrays of three names each: one JINSECT comparator followed by NER_TOKEN and
     * then LOOKUP_TOKEN.
     */
    public static List<String[]> generateJINSECTvsNERComparatorOneToTwoList() {
        List<String[]> comparator_name_list = new ArrayList<>();
        List<String> comparator_names_jinsect = new ArrayList<>();
        List<String> comparator_names_ner = new ArrayList<>();
        //JINSECT
        comparator_names_jinsect.add(Comparators.CAPITALIZED_WORDS_CHAR_VS_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.CAPITALIZED_WORD_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.CHAR_VS_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.DEFAULT_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.HISTOGRAM_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.MIN_WORD_LENGTH_CHAR_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.NORM_CHAR_VS_COMPARATOR.getValue());
        //NER
        comparator_names_ner.add(Comparators.NER_TOKEN_COMPARATOR.getValue());
        comparator_names_ner.add(Comparators.LOOKUP_TOKEN_COMPARATOR.getValue());

        for (String jinsect_comp: comparator_names_jinsect) {
            List<String> tmp = new ArrayList<>();
            tmp.add(jinsect_comp);
            tmp.addAll(comparator_names_ner);
            comparator_name_list.add(tmp.toArray(new String[tmp.size()]));
        }

        return comparator_name_list;
    }

    /**
     * Yields the 7 × 2 = 14 cross pairs, grouped by JINSECT comparator, each paired first with
     * NER_TOKEN and then with LOOKUP_TOKEN.
     */
    public static List<String[]> generateJINSECTvsNERComparatorOneToOneList() {
        List<String[]> comparator_name_list = new ArrayList<>();
        List<String> comparator_names_jinsect = new ArrayList<>();
        List<String> comparator_names_ner = new ArrayList<>();
        //JINSECT
        comparator_names_jinsect.add(Comparators.CAPITALIZED_WORDS_CHAR_VS_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.CAPITALIZED_WORD_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.CHAR_VS_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.DEFAULT_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.HISTOGRAM_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.MIN_WORD_LENGTH_CHAR_COMPARATOR.getValue());
        comparator_names_jinsect.add(Comparators.NORM_CHAR_VS_COMPARATOR.getValue());
        //NER
        comparator_names_ner.add(Comparators.NER_TOKEN_COMPARATOR.getValue());
        comparator_names_ner.add(Comparators.LOOKUP_TOKEN_COMPARATOR.getValue());

        for (String jinsect_comp: comparator_names_jinsect) {
            for (String ner_comp: comparator_names_ner) {
                comparator_name_list.add(new String[] { jinsect_comp, ner_comp });
            }
        }

        return comparator_name_list;
    }

}
