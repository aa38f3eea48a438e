package com.dalvalor.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/** Writes a serializable object to a file. */
public class ToffeeObjectWriter {

    public static void write(Object object, String path) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        }
    }
}
