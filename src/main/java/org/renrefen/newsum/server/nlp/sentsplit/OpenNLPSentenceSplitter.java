/*
 * Detects sentence boundaries with an OpenNLP maximum-entropy sentence detector. The constructor
 * loads the model from modelPath. If no file is there, it trains a model from the training file
 * and saves it to modelPath, so later runs only load it. split then runs the detector on a text.
 * Any I/O failure leaves the constructor as an UncheckedIOException, so callers need no throws
 * clause.
 */
package org.renrefen.newsum.server.nlp.sentsplit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import opennlp.tools.sentdetect.SentenceDetectorFactory;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.sentdetect.SentenceSampleStream;
import opennlp.tools.util.MarkableFileInputStreamFactory;
import opennlp.tools.util.ObjectStream;
import opennlp.tools.util.PlainTextByLineStream;
import opennlp.tools.util.TrainingParameters;

/**
 * Splits texts into sentences with an OpenNLP sentence model. The model is read from modelPath;
 * when that file is missing, it is trained from trainingPath (one sentence a line) and written
 * to modelPath.
 */
public class OpenNLPSentenceSplitter {

    private final SentenceDetectorME detector;

    public OpenNLPSentenceSplitter(String modelPath, String trainingPath, String lang) {
        File modelFile = new File(modelPath);
        try {
            SentenceModel model;
            // Only the presence of the model file is checked. An existing model is loaded as is,
            // even if the training file has changed since it was written.
            if (modelFile.exists()) {
                model = new SentenceModel(modelFile);
            } else {
                // The training file is read as UTF-8, one sentence per line. Try-with-resources
                // closes both streams even when training throws.
                try (ObjectStream<String> lines = new PlainTextByLineStream(
                        new MarkableFileInputStreamFactory(new File(trainingPath)), StandardCharsets.UTF_8);
                        SentenceSampleStream samples = new SentenceSampleStream(lines)) {
                    // The factory gets the language code, true for the token-end option, no
                    // abbreviation dictionary and no end-of-sentence characters of its own.
                    // Training uses OpenNLP's default parameters.
                    model = SentenceDetectorME.train(lang, samples,
                            new SentenceDetectorFactory(lang, true, null, null), TrainingParameters.defaultParams());
                }
                // The model is saved after the training streams are closed. A failed write aborts
                // the constructor, even though training succeeded.
                model.serialize(modelFile);
            }
            detector = new SentenceDetectorME(model);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public String[] split(String text) {
        return detector.sentDetect(text);
    }
}
