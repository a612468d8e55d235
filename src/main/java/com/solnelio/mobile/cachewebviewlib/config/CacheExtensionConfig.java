/*
 * Case-insensitive set of file extensions that WebViewCacheInterceptor checks before it looks for
 * an asset.
 */
package com.solnelio.mobile.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions (without the dot, any case) whose requests may be answered from the assets.
 */
public class CacheExtensionConfig {

    private final Set<String> extensions = new HashSet<>();

    public void addExtension(String extension) {
        // Adding and lookup both lower-case with the ROOT locale, so "PNG" matches "png". A
        // leading dot is not stripped, so ".png" never matches the extension interceptRequest
        // passes.
        extensions.add(extension.toLowerCase(Locale.ROOT));
    }

    public boolean contains(String extension) {
        return extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
