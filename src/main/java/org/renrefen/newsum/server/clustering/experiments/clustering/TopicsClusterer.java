/*
 * Groups whole topics rather than single articles. calculateClusters turns each topic into one
 * article built for the comparison and runs ArticleClusterer's single-link clustering over these
 * articles. It then maps the results back both to a list of topics per cluster and to each
 * original article's cluster id. Both result maps are cleared and refilled on every call, so the
 * getters show only the last run and are empty before the first.
 */
package org.renrefen.newsum.server.clustering.experiments.clustering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renrefen.newsum.server.clustering.ArticleClusterer;
import org.renrefen.newsum.server.model.structures.Article;
import org.renrefen.newsum.server.model.structures.Topic;
import org.renrefen.newsum.server.store.IDataStorage;
import org.renrefen.newsum.server.utils.Configuration;

/**
 * Clusters topics: each topic becomes one article holding all its titles and all its
 * descriptions, and these are clustered as articles are.
 */
public class TopicsClusterer {

    private final Configuration config;
    private final IDataStorage store;
    private final Map<String, Topic> topics;
    private final Map<String, List<Topic>> topicListPerCluster = new HashMap<>();
    private final HashMap<Article, String> clusterPerArticle = new HashMap<>();

    public TopicsClusterer(Configuration config, IDataStorage store, Map<String, Topic> topics) {
        this.config = config;
        this.store = store;
        this.topics = topics;
    }

    public void calculateClusters() {
        Map<Article, Topic> topicPerText = new HashMap<>();
        for (Map.Entry<String, Topic> topic : topics.entrySet()) {
            List<String> titles = new ArrayList<>();
            List<String> descriptions = new ArrayList<>();
            for (Article a : topic.getValue()) {
                titles.add(a.getTitle());
                descriptions.add(a.getDescription());
            }
            // the topic id as source keeps topics of the same text apart
            topicPerText.put(new Article(String.join(" ", titles), String.join(" ", descriptions),
                    topic.getKey(), ""), topic.getValue());
        }
        // A HashMap's keys come in no fixed order, and cluster ids are root indexes in this list,
        // so ids can differ between runs on the same topics.
        ArticleClusterer c = new ArticleClusterer(new ArrayList<>(topicPerText.keySet()), config, store) {
            @Override
            public void saveAllClusteredArticles() {
                // topic texts are not articles, so they are not stored
            }
        };
        c.calculateClusters();
        topicListPerCluster.clear();
        clusterPerArticle.clear();
        for (Map.Entry<Article, String> e : c.getClusterPerArticle().entrySet()) {
            // Each clustered article is a key of topicPerText, so this lookup finds its topic.
            Topic topic = topicPerText.get(e.getKey());
            topicListPerCluster.computeIfAbsent(e.getValue(), k -> new ArrayList<>()).add(topic);
            for (Article a : topic) {
                // An article held by two topics gets the cluster of whichever topic is visited
                // last.
                clusterPerArticle.put(a, e.getValue());
            }
        }
    }

    public Map<String, List<Topic>> getTopicListPerCluster() {
        return topicListPerCluster;
    }

    public HashMap<Article, String> getClusterPerArticle() {
        return clusterPerArticle;
    }
}
