/*
 * Checks how Evaluator counts the 10 pairs of five articles. A pair is a neighbour pair when
 * either article's set lists the other. A neighbour pair succeeds when both articles share a
 * cluster label. Any other pair succeeds when their labels differ.
 */
package org.renrefen.newsum.server.clustering.experiments.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.renrefen.newsum.server.clustering.comparison.utils.Threshold;
import org.renrefen.newsum.server.model.structures.Article;

class EvaluatorTest {

    @Test
    void countsNeighbourAndOtherPairs() {
        Article a = new Article("a", "", "", ""), b = new Article("b", "", "", ""), c = new Article("c", "", "", "");
        Article d = new Article("d", "", "", ""), e = new Article("e", "", "", "");
        Map<Article, Set<Article>> neighbours = new HashMap<>();
        // a-b are neighbours though only a's set says so; c-d are neighbours
        neighbours.put(a, Set.of(b));
        neighbours.put(b, new HashSet<>());
        neighbours.put(c, Set.of(d));
        neighbours.put(d, Set.of(c));
        neighbours.put(e, new HashSet<>());
        // Clusters: a, b and e in 1, c in 2, d in 3.
        Map<Article, String> clusters = Map.of(a, "1", b, "1", c, "2", d, "3", e, "1");
        EvalResult r = new Evaluator(new Date(), new Threshold("data/threshold.json"))
                .evaluate("test", neighbours, clusters);
        // a-b together; c-d apart; a-e and b-e together; the other six apart
        assertEquals(1, r.getiNSuccess());
        assertEquals(1, r.getiNFailure());
        // Six other pairs are apart: a-c, a-d, b-c, b-d, c-e and d-e. The two failures are a-e and
        // b-e, which share cluster 1.
        assertEquals(6, r.getiNNSuccess());
        assertEquals(2, r.getiNNFailure());
    }
}
