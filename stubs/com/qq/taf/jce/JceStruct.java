// Stand-in for the JCE serialization library, which can't be had here: a small working
// replacement that writes a struct and reads it back with Java serialization, limited to the
// project's structs and the collections they hold.
package com.qq.taf.jce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class JceStruct implements Serializable {
    private static final ObjectInputFilter STRUCTS = ObjectInputFilter.Config.createFilter(
            "com.qq.taf.jce.JceStruct;com.tencent.tmassistantbase.jce.*;java.util.*;java.lang.*;!*");

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The struct of the given type in data, or null when data holds none. */
    public static <T extends JceStruct> T fromByteArray(byte[] data, Class<T> type) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            in.setObjectInputFilter(STRUCTS);
            Object struct = in.readObject();
            return type.isInstance(struct) ? type.cast(struct) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
