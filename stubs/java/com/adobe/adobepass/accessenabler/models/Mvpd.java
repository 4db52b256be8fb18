// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.models.Mvpd (the AccessEnabler SDK is
// not served by any registry): a TV provider, serialisable to a string (Base64 of its Java
// serial form) and back.
package com.adobe.adobepass.accessenabler.models;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Mvpd implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String displayName;

    public Mvpd(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String serialize() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Mvpd deserialze(String serialized) throws IOException, ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = Base64.decode(serialized, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a serialized Mvpd", e);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            Object object = in.readObject();
            if (!(object instanceof Mvpd)) {
                throw new IOException("Not a serialized Mvpd");
            }
            return (Mvpd) object;
        }
    }

    @Override
    public String toString() {
        return id + " (" + displayName + ")";
    }
}
