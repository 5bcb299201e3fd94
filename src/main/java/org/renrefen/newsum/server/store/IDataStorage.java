package org.renrefen.newsum.server.store;

import java.io.IOException;
import java.io.Serializable;

/**
 * Stores objects under a name.
 */
public interface IDataStorage {

    /**
     * The object must be Serializable because InsectFileIO writes it with Java serialization.
     */
    void saveObject(Serializable obj, String name) throws IOException;
}
