/*
 * Stores cookies per host in memory. Each response's cookies replace stored cookies of the same
 * name, and a request gets only the unexpired stored cookies that match its URL. Both methods lock
 * the store, so calls from different OkHttp threads see one consistent map.
 */
package com.melnolix.net.http.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies the servers set, per host, while the process lives.
 */
public class MemoryCookieStore implements CookieJar {

    private final Map<String, List<Cookie>> cookies = new HashMap<String, List<Cookie>>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> kept = new ArrayList<Cookie>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            for (Cookie cookie : stored) {
                boolean replaced = false;
                for (Cookie newCookie : list) {
                    // Only the name decides replacement, so same-named cookies with different
                    // paths on one host displace each other.
                    replaced |= newCookie.name().equals(cookie.name());
                }
                if (!replaced) {
                    kept.add(cookie);
                }
            }
        }
        kept.addAll(list);
        cookies.put(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = new ArrayList<Cookie>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            for (Cookie cookie : stored) {
                // Expired cookies are skipped here but remain stored until a later response for
                // that host rebuilds the list.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    list.add(cookie);
                }
            }
        }
        return list;
    }
}
