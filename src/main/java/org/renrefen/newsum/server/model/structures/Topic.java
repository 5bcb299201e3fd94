package org.renrefen.newsum.server.model.structures;

import java.util.ArrayList;

/**
 * The articles of one cluster.
 */
public class Topic extends ArrayList<Article> {

    /**
     * Equality comes from ArrayList: two topics are equal when they hold equal articles in the
     * same order.
     */
    private static final long serialVersionUID = 1L;
}
