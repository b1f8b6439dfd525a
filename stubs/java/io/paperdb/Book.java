// Stand-in for Paper's Book (io.paperdb), which no registry serves.
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stands in for Paper's Book (io.paperdb), which no registry serves: a book is a folder, each key
 * a file in it, each value written by Java serialization.
 */
public class Book {

    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    private File file(String key) {
        return new File(dir, key + ".pt");
    }

    public <T> Book write(String key, T value) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't write " + key + " to " + dir, e);
        }
        return this;
    }

    /**
     * Gives defaultValue when the key is missing.
     */
    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        File file = file(key);
        if (!file.exists()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Couldn't read " + key + " from " + dir, e);
        }
    }

    public void delete(String key) {
        file(key).delete();
    }

    public void destroy() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }
}
