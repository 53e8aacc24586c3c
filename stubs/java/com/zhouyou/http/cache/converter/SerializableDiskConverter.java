// Stand-in for the RxEasyHttp library (not served here): writes and reads cache entries as Java
// serialized objects.
package com.zhouyou.http.cache.converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SerializableDiskConverter {

    public Object load(InputStream source) throws IOException, ClassNotFoundException {
        return new ObjectInputStream(source).readObject();
    }

    public void writer(OutputStream sink, Serializable data) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(sink);
        out.writeObject(data);
        out.flush();
    }
}
