package com.google.ads.interactivemedia.v3.a;

import com.google.ads.interactivemedia.v3.a.d.c;

import java.io.IOException;

/**
 * Reads and writes values of type T.
 *
 * @param <T> type
 */
public abstract class w<T> {

    /**
     * Writes the value into an in-memory tree writer and returns the resulting tree.
     *
     * @param value value to convert
     * @return the tree
     */
    public final l toJsonTree(final T value) {
        // Builds a tree by running the subclass's write against an in-memory writer, so one write
        // implementation serves both streams and trees.
        try {
        final com.google.ads.interactivemedia.v3.a.b.a.f jsonWriter = new com.google.ads.interactivemedia.v3.a.b.a.f();
        write(jsonWriter, value);
        return jsonWriter.a();
      } catch (final IOException e) {
        // The checked IOException is rethrown wrapped in m, so toJsonTree declares no checked
        // exception.
        throw new m(e);
      }
    }

    /**
     * Reads a value.
     *
     * @param reader source to read from
     * @return the value read
     * @throws IOException on read failure
     */
    public abstract T read(final com.google.ads.interactivemedia.v3.a.d.a_2 reader) throws IOException ;

    /**
     * Writes a value.
     *
     * @param cWriter target to write to
     * @param value value to write
     * @throws IOException on write failure
     */
    public abstract void write(final c cWriter, final T value) throws IOException ;
}
