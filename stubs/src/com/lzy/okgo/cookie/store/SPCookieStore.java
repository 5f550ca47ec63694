// Stand-in for OkGo 3.x (com.lzy.okgo.cookie.store.SPCookieStore): cookies kept per host in SharedPreferences.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "okgo_cookie";

    private final SharedPreferences cookiePrefs;

    public SPCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    /** 同名同域同路径的 cookie 被新的替换，已过期的删除 */
    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        Map<String, String> saved = new LinkedHashMap<>();
        for (Cookie cookie : read(url)) {
            saved.put(key(cookie), cookie.toString());
        }
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() < now) {
                saved.remove(key(cookie));
            } else {
                saved.put(key(cookie), cookie.toString());
            }
        }
        cookiePrefs.edit().putStringSet(url.host(), new HashSet<>(saved.values())).apply();
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : read(url)) {
            // Expired cookies are only skipped here and stay stored until the next save for that
            // host. OkGo's store deletes them as it loads.
            if (cookie.expiresAt() >= now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private List<Cookie> read(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        Set<String> strings = cookiePrefs.getStringSet(url.host(), null);
        if (strings != null) {
            for (String s : strings) {
                Cookie cookie = Cookie.parse(url, s);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }
}
