/*
 * Wraps an OkHttp Cookie so it can go through Java serialization. Both cookie fields are
 * transient: writeObject writes nine attributes one by one, and readObject reads them back in the
 * same order and rebuilds a Cookie. getCookie returns the rebuilt cookie after deserialization and
 * the wrapped one otherwise.
 */
package com.dalvotix.songengine.utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class OkHttpCookies implements Serializable {
    private final transient Cookie originalCookie;
    private transient Cookie restoredCookie;

    public OkHttpCookies(Cookie cookies) {
        this.originalCookie = cookies;
    }

    public Cookie getCookie() {
        Cookie bestCookie = originalCookie;
        if (restoredCookie != null) {
            bestCookie = restoredCookie;
        }
        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The order here must match readObject exactly, or cookies already stored decode into the
        // wrong fields.
        out.writeObject(originalCookie.name());
        out.writeObject(originalCookie.value());
        out.writeLong(originalCookie.expiresAt());
        out.writeObject(originalCookie.domain());
        out.writeObject(originalCookie.path());
        out.writeBoolean(originalCookie.secure());
        out.writeBoolean(originalCookie.httpOnly());
        out.writeBoolean(originalCookie.hostOnly());
        out.writeBoolean(originalCookie.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent is read only to keep the stream aligned; it is not passed on.
        boolean persistent = in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder();
        builder = builder.name(name);
        builder = builder.value(value);
        builder = builder.expiresAt(expiresAt);
        // hostOnlyDomain makes the cookie match that exact host only, while domain also admits its
        // subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        restoredCookie = builder.build();
    }
}
