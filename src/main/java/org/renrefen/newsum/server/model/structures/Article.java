/*
 * Immutable news article whose four string fields are fixed at construction. Equality and hash
 * code both use all four fields, so articles work as keys in hash maps and sets.
 */
package org.renrefen.newsum.server.model.structures;

import java.io.Serializable;
import java.util.Objects;

/**
 * A news article. Two articles are equal when all four fields are equal.
 */
public class Article implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String description;
    private final String source;
    private final String category;

    public Article(String title, String description, String source, String category) {
        this.title = title;
        this.description = description;
        this.source = source;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null. An instance of a subclass with the same four fields
        // compares equal.
        if (!(obj instanceof Article)) {
            return false;
        }
        Article other = (Article) obj;
        // Objects.equals treats two nulls as equal, so articles that both have a null description
        // can still match.
        return Objects.equals(title, other.title) && Objects.equals(description, other.description)
                && Objects.equals(source, other.source) && Objects.equals(category, other.category);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal articles always share a hash code.
        return Objects.hash(title, description, source, category);
    }
}
