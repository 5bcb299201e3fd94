package org.renrefen.newsum.server.store;

import com.mongodb.DB;

import org.renrefen.newsum.server.store.mongo.MongoIO;

/**
 * Base of the classes that read and write one MongoDB database.
 */
public class MongoDBIO {

    protected DB db;

    /**
     * sLang is not used here. db is read only once, so it stays null unless MongoIO.initializeDB
     * ran first.
     */
    public MongoDBIO(MongoIO m, String sLang) {
        this.db = m.getDB();
    }
}
