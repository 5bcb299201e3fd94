package org.renrefen.newsum.server.clustering.experiments.evaluation;

/**
 * Counts of article pairs: neighbours put together (N success) or apart (N failure), and
 * non-neighbours put apart (NN success) or together (NN failure).
 */
public class EvalResult {

    private final int iNSuccess;
    private final int iNFailure;
    private final int iNNSuccess;
    private final int iNNFailure;

    /**
     * For n articles the four counts sum to n(n-1)/2: 4 articles give 6 pairs.
     */
    public EvalResult(int iNSuccess, int iNFailure, int iNNSuccess, int iNNFailure) {
        this.iNSuccess = iNSuccess;
        this.iNFailure = iNFailure;
        this.iNNSuccess = iNNSuccess;
        this.iNNFailure = iNNFailure;
    }

    public int getiNSuccess() {
        return iNSuccess;
    }

    public int getiNFailure() {
        return iNFailure;
    }

    public int getiNNSuccess() {
        return iNNSuccess;
    }

    public int getiNNFailure() {
        return iNNFailure;
    }

    @Override
    public String toString() {
        return "N success: " + iNSuccess + ", N failure: " + iNFailure
                + ", NN success: " + iNNSuccess + ", NN failure: " + iNNFailure;
    }
}
