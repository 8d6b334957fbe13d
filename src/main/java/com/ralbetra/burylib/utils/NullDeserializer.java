/*
 * Gson adapter for Null: writing emits nothing, and reading turns a JSON null into a new Null
 * object.
 */
package com.ralbetra.burylib.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NullDeserializer extends TypeAdapter<Null> {
    @Override
    public void write(JsonWriter out, Null value) throws IOException {
    }

    @Override
    public Null read(JsonReader in) throws IOException {
        try {
            in.nextNull();
            return new Null();
        } catch (Exception e) {
            e.printStackTrace();
            // Any non-null value makes nextNull throw; skipping that value keeps the reader
            // positioned for the next field, and the result becomes null.
            in.skipValue();
            return null;
        }
    }
}
