/*
 * Eagerly created singleton that holds the database handle for the server. initializeDB opens a
 * client with a single credential and stores the handle. getDB returns that handle, which is null
 * until initializeDB has run.
 */
package org.renrefen.newsum.server.store.mongo;

import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.net.UnknownHostException;

/**
 * Holds the one connection to a MongoDB database.
 */
public class MongoIO {

    private static final MongoIO INSTANCE = new MongoIO();

    private DB db;

    private MongoIO() {
    }

    public static MongoIO getInstance() {
        return INSTANCE;
    }

    /**
     * Connects to dbName on host:port as user, authenticating against dbName.
     */
    public void initializeDB(String host, int port, String dbName, String user, String password)
            throws UnknownHostException {
        // The credential is checked against dbName itself, so the user must be defined in that
        // database.
        MongoCredential credential = MongoCredential.createCredential(user, dbName, password.toCharArray());
        MongoClient client = new MongoClient(new ServerAddress(host, port), credential,
                MongoClientOptions.builder().build());
        db = client.getDB(dbName);
    }

    /**
     * MongoDBIO copies this handle in its constructor. Objects created before initializeDB
     * therefore keep null.
     */
    public DB getDB() {
        return db;
    }
}
