/*
 * Turns match-labelled feature vectors into a Weka dataset and writes it twice, as a
 * Java-serialized Instances file and as an .arff file beside it. generateArff chooses the output
 * path under the base directory, optionally balances the two classes through equalize, and calls
 * initTraining. initTraining derives the attribute schema, fills in the instances and passes them
 * to saveInstances, which also triggers the ARFF copy. loadInstances reads the serialized form
 * back.
 */
package org.renrefen.newsum.server.clustering.experiments.nefeat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.ArffSaver;

public class ToArffExtractor {

    private static final Logger LOGGER = Logger.getLogger(ToArffExtractor.class.getName());

    /**
     * Always ends with the platform file separator, so file names can be appended directly.
     */
    private String basePath;
    public static String DEFAULT_ARFF_BASE_PATH = "/tmp/arff_models/";
    private String CLASS_ATTRIBUTE = "Class";

    /**
     * A null path falls back to the default; a directory that is not writable is created, and if
     * mkdirs fails, including when the directory already exists but is read-only,
     * IllegalArgumentException is thrown.
     */
    public ToArffExtractor(String basePath) {
        if (basePath == null) {
            System.err.println("null dir, working on " + DEFAULT_ARFF_BASE_PATH);
            basePath = DEFAULT_ARFF_BASE_PATH;
        }
        if (!basePath.endsWith(System.getProperty("file.separator"))) {
            basePath = basePath.concat(System.getProperty("file.separator"));
        }
        this.basePath = basePath;
        File tmp = new File(basePath);
        if (!tmp.canWrite()) {
            try {
                if (!tmp.mkdirs()) {
                    throw new IllegalArgumentException("provide proper directory: " + basePath);
                }
            } catch (SecurityException ex) {
                System.err.println(ex.toString());
                throw new IllegalArgumentException("provide proper directory: " + basePath);
            }
        }
    }

    public ToArffExtractor() {
        this(DEFAULT_ARFF_BASE_PATH);
    }

    /**
     * Errors from building or writing the dataset, such as an empty non-match list, are logged at
     * SEVERE rather than passed to the caller.
     */
    public void generateArff(String comparator_name, Map<Boolean, List<Map<String, Double>>> features,
                             boolean bEqualClassInstancesAmount) {        
        File pathname = new File(basePath + comparator_name);
        try {
            if (!bEqualClassInstancesAmount) {
                initTraining(pathname, comparator_name, features);
            } else {
                initTrainingWithEqualClasses(pathname, comparator_name, features);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    public void initTraining(File path, String comparator,
                             Map<Boolean, List<Map<String, Double>>> features) throws Exception {
        LOGGER.log(Level.INFO, "Training initialized at {0}", new Date());
        // The schema comes from the first non-match vector, so the false list must be non-empty
        // and every vector must have the same keys in the same order.
        Map<String, Double> feats = features.get(false).get(0);
        int att_num = feats.size();
        FastVector featureVector = new FastVector(att_num);
        FastVector fvClassVal = new FastVector(2);
        fvClassVal.addElement(false + "");
        fvClassVal.addElement(true + "");
        // the class attribute
        Attribute ClassAttribute = new Attribute(CLASS_ATTRIBUTE, fvClassVal); 
        for (String feat_name : feats.keySet()) {
            Attribute att = new Attribute(feat_name);
            featureVector.addElement(att);
        }
        // add the tag, class
        featureVector.addElement(ClassAttribute);
        // Create an empty training set
        int capacity = 0;
        // Capacity is only the initial size hint: the total number of vectors under both labels.
        for (Map.Entry<Boolean, List<Map<String, Double>>> eachDocumentCorpus : features.entrySet()) {
            capacity += eachDocumentCorpus.getValue().size();
        }
        /*Creating the train set*/
        Instances train_set = new Instances(comparator, featureVector, capacity);
        //last feature is target variable
        train_set.setClassIndex(att_num); 

        for (Map.Entry<Boolean, List<Map<String, Double>>> eachEntry : features.entrySet()) {
            Boolean match = eachEntry.getKey();
            List<Map<String, Double>> match_features = eachEntry.getValue();
            
            for (Map<String, Double> curFeat : match_features) {
                int iInCo = 0;
                // Values are placed by position, not by key: the k-th map entry goes to the k-th
                // attribute and the class takes the last slot, e.g. with three features the class
                // is at index 3.
                Instance tmpTrainingInstance = new Instance(curFeat.size() + 1);
                for (Map.Entry<String, Double> entry : curFeat.entrySet()) {
                    Double feat_value = entry.getValue();
                    tmpTrainingInstance.setValue((Attribute) featureVector.elementAt(iInCo), feat_value);
                    iInCo++;
                }
                // 1.0 and 0.0 are the indices of the "true" and "false" labels in the nominal
                // class attribute.
                tmpTrainingInstance.setValue((Attribute) featureVector.elementAt(iInCo), match ? 1.0 : 0.0);
                train_set.add(tmpTrainingInstance);
            }
        }

        saveInstances(path, train_set);

        LOGGER.log(Level.INFO, "Training complete at {0}", new Date());
    }

    /**
     * Trims both classes to the smaller class's size, then builds the dataset as usual.
     */
    public void initTrainingWithEqualClasses(File path, String comparator,
                             Map<Boolean, List<Map<String, Double>>> features) throws Exception {
        Map<Boolean, List<Map<String, Double>>> res = equalize(features);
        initTraining(path, comparator, res);
    }

    protected void saveInstances(File fname, Instances train_set) {
        ObjectOutputStream outs = null;
        // An existing file is removed first; otherwise any missing parent directories are created.
        if (fname.exists()) {
            fname.delete();
        } else {
            File parentFile = fname.getParentFile();
            parentFile.mkdirs();
        }
        try {
            fname.createNewFile();
            outs = new ObjectOutputStream(new FileOutputStream(fname));
            outs.writeObject(train_set);
            outs.flush();
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return;
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return;
        } finally {
            if (outs != null) {
                try {
                    outs.close();
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }
            }
            // Because this runs in finally, writing the copy at <path>.arff is attempted even when
            // the serialized write failed and returned early.
            saveInstancesAsArff(fname.getAbsolutePath(), train_set);
        }
    }

    protected void saveInstancesAsArff(String fpath, Instances train_set) {
        ArffSaver saver = new ArffSaver();
        saver.setInstances(train_set);

        try {
            saver.setFile(new File(fpath + ".arff"));
            saver.writeBatch();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Reads the Java-serialized Instances written by saveInstances, not the .arff text; throws
     * IllegalArgumentException if the file is unreadable, and returns null after logging if
     * reading or deserializing fails.
     */
    protected Instances loadInstances(String pathToArff) {
        Instances instances = null;
        File f = new File(pathToArff);
        if (!f.canRead()) {
            throw new IllegalArgumentException("cannot read: " + pathToArff);
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            instances = (Instances) in.readObject();
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        } catch (ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }

        return instances;
    }

    private Map<Boolean, List<Map<String, Double>>> equalize(Map<Boolean, List<Map<String, Double>>> features) {
        Map<Boolean, List<Map<String, Double>>> res = new HashMap<>();
        List<Integer> inst_sizes = new ArrayList<>();
        for (List<Map<String, Double>> instances : features.values()) {
            inst_sizes.add(instances.size());
        }
        // Collections.min throws on an empty map. Example: 500 false and 120 true vectors become
        // 120 of each, keeping the first 120 in list order.
        int min_class_size = Collections.min(inst_sizes);
        for (Map.Entry<Boolean, List<Map<String, Double>>> entry : features.entrySet()) {
            Boolean bClass = entry.getKey();
            List<Map<String, Double>> instances = entry.getValue();
            List<Map<String, Double>> sub_instances;
            if (instances.size() > min_class_size) {
                // subList is a view of the caller's list, not a copy, so later changes to that
                // list show through.
                sub_instances = instances.subList(0, min_class_size);
            } else {
                sub_instances = instances;
            }
            res.put(bClass, sub_instances);
        }

        return res;
    }
}
