/*
 * Streams the source into the destination through an 8 KB buffer; FileOutputStream creates or
 * truncates the destination, and try-with-resources closes both streams even when a read or write
 * throws.
 */
package app.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies one plain file to another path, replacing what is there. */
public class FileCopier {

    public static void copy(String source, String destination) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
