/*
 * Names nine comparator classes by their simple names, which are the keys the comparators look up
 * in the threshold file. The static block gathers these names once, in declaration order, into a
 * read-only list.
 */
package org.renrefen.newsum.server.clustering.comparison.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renrefen.newsum.server.clustering.comparison.CapitalizedWordComparator;
import org.renrefen.newsum.server.clustering.comparison.CapitalizedWordsCharVSComparator;
import org.renrefen.newsum.server.clustering.comparison.CharVSComparator;
import org.renrefen.newsum.server.clustering.comparison.DefaultComparator;
import org.renrefen.newsum.server.clustering.comparison.HistogramComparator;
import org.renrefen.newsum.server.clustering.comparison.LookupTokenComparator;
import org.renrefen.newsum.server.clustering.comparison.MinWordLengthCharComparator;
import org.renrefen.newsum.server.clustering.comparison.NERTokenComparator;
import org.renrefen.newsum.server.clustering.comparison.NormCharVSComparator;

/**
 * The comparators whose similarities are stored as features, named by their simple class names.
 */
public enum Comparators {
    NER_TOKEN_COMPARATOR(NERTokenComparator.class),
    LOOKUP_TOKEN_COMPARATOR(LookupTokenComparator.class),
    DEFAULT_COMPARATOR(DefaultComparator.class),
    NORM_CHAR_VS_COMPARATOR(NormCharVSComparator.class),
    MIN_WORD_LENGTH_CHAR_COMPARATOR(MinWordLengthCharComparator.class),
    HISTOGRAM_COMPARATOR(HistogramComparator.class),
    CHAR_VS_COMPARATOR(CharVSComparator.class),
    CAPITALIZED_WORD_COMPARATOR(CapitalizedWordComparator.class),
    CAPITALIZED_WORDS_CHAR_VS_COMPARATOR(CapitalizedWordsCharVSComparator.class);

    /**
     * The values of all constants, in declaration order.
     */
    public static final List<String> COMPARATOR_SIMPLE_CLASS_NAMES;

    static {
        // Java builds enum constants before this block runs, so values() is complete here. The
        // unmodifiable wrapper stops callers from changing the shared list.
        List<String> names = new ArrayList<>();
        for (Comparators c : values()) {
            names.add(c.getValue());
        }
        COMPARATOR_SIMPLE_CLASS_NAMES = Collections.unmodifiableList(names);
    }

    private final String value;

    Comparators(Class<?> comparatorClass) {
        // Storing the simple name, such as "DefaultComparator", gives the same key that
        // BaseComparator reads its threshold under.
        this.value = comparatorClass.getSimpleName();
    }

    public String getValue() {
        return value;
    }
}
