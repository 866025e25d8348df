/*
 * A session-scoped keyed store. deposit keeps an object under a generated key and returns that
 * key. get reads an entry and leaves it in place, while withdraw removes it and returns it. The
 * static store and withdraw helpers keep one Depository<String> per session attribute name,
 * creating it on first use. They put the new key into a request attribute so that a later request
 * can take the body back by that id.
 */
package com.melnoto.profiler.web.support;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

class Depository<T> {
    private Map<String, T> map = new HashMap<String, T>();
    /**
     * Each deposit takes the next counter value. For example, two deposits of an object whose hash
     * is 42 give the keys "1-42" and then "2-42", so keys from one instance differ even when the
     * hashes are equal.
     */
    private long counter = 1;   // start key index from 1

    public synchronized String deposit(T object) {
        String key = generateNewKey(object.hashCode());
        // Refuses to overwrite an entry that already exists, rather than silently replacing it.
        if (map.containsKey(key)) {
            throw new RuntimeException("Duplicate keys were generated that should have never happen");
        }
        map.put(key, object);
        return key;
    }

    public synchronized T withdraw(String key) {
        return map.remove(key);
    }

    public synchronized T get(String key) {
        return map.get(key);
    }

    private synchronized String generateNewKey(long hash) {
        return counter++ + "-" + hash;
    }

    /**
     * A blank or null body stores nothing and sets no request attribute.
     */
    static void store(HttpServletRequest request, String body, String parameterNameForId, String sessionAttributeName) {
        if (StringUtils.isNotBlank(body)) {
            HttpSession session = request.getSession();
            if (session != null) {
                Depository<String> depository = new Depository<String>();
                // Locking the session makes get-or-create atomic, so two concurrent requests
                // cannot each install their own depository and lose each other's deposits.
                synchronized (session) {
                    if (session.getAttribute(sessionAttributeName) != null) {
                        depository = (Depository<String>) session.getAttribute(sessionAttributeName);
                    }
                    session.setAttribute(sessionAttributeName, depository);
                }
                // deposit runs outside the session lock because the instance's own synchronized
                // methods protect the map.
                request.setAttribute(parameterNameForId, depository.deposit(body));
            }
        }
    }

    /**
     * The entry is removed, so an id yields its body only once. The result is null when there is
     * no depository, when the id is blank or when the key is unknown. getSession() creates a
     * session if none exists.
     */
    static String withdraw(HttpServletRequest request, String id, String sessionAttributeName) {
        HttpSession session = request.getSession();
        if (session.getAttribute(sessionAttributeName) != null && StringUtils.isNotBlank(id)) {
            Depository<String> depository = (Depository<String>) session.getAttribute(sessionAttributeName);
            return depository.withdraw(id);
        }
        return null;
    }
}
