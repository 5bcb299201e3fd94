/*
 * Writes Serializable objects, one file per name, into a single folder. An instance comes only
 * from initialize, which succeeds once per class loader. Later calls throw
 * AlreadyInitializedException, naming the folder already in use.
 */
package org.renrefen.newsum.server.store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores objects by Java serialization, one file per name, in a folder. There is one instance,
 * made by the first call of initialize.
 */
public class InsectFileIO implements IDataStorage {

    private static InsectFileIO instance;

    private final File dir;

    private InsectFileIO(String dir) {
        this.dir = new File(dir);
    }

    /**
     * Synchronized on the class, so two threads racing here cannot both create an instance.
     */
    public static synchronized InsectFileIO initialize(String dir) throws AlreadyInitializedException {
        if (instance != null) {
            throw new AlreadyInitializedException("already initialized on " + instance.dir);
        }
        instance = new InsectFileIO(dir);
        return instance;
    }

    @Override
    public void saveObject(Serializable obj, String name) throws IOException {
        // Runs before every save, so the folder can be deleted between saves. The result is
        // ignored: if the folder cannot be made, the FileOutputStream below throws instead.
        dir.mkdirs();
        // An existing file of that name is truncated and overwritten. The stream is closed even if
        // writeObject throws.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.writeObject(obj);
        }
    }

    public static class AlreadyInitializedException extends Exception {

        public AlreadyInitializedException(String message) {
            super(message);
        }
    }
}
