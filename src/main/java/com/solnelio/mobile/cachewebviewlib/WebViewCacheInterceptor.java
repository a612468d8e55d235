/*
 * Serves WebView requests from local assets. The Builder collects the context, assets folder,
 * extension list and suffix mode. initAssetsData walks the folder once and publishes the set of
 * relative file paths. interceptRequest then checks each URL's extension and path against that set
 * before opening the asset as a response, and the set stays empty until initAssetsData runs.
 */
package com.solnelio.mobile.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.mobile.cachewebviewlib.config.CacheExtensionConfig;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Answers a request from the assets folder when the file's extension is configured and the file is
 * in that folder; anything else returns null and goes to the network. Nothing is written to disk,
 * so the cache path, cache size and debug settings of the builder are accepted and not used.
 */
public class WebViewCacheInterceptor {

    private final Context context;
    private final String assetsDir;
    private final CacheExtensionConfig cacheExtensionConfig;
    /**
     * When true, a path that is not found is tried again with its leading folders removed one at a
     * time.
     */
    private final boolean assetsSuffixMod;
    /** Paths of the files under assetsDir, relative to it; read on the WebView's loading thread. */
    private volatile Set<String> assetFiles = Collections.emptySet();

    private WebViewCacheInterceptor(Builder builder) {
        context = builder.context;
        assetsDir = builder.assetsDir;
        cacheExtensionConfig = builder.cacheExtensionConfig;
        assetsSuffixMod = builder.assetsSuffixMod;
    }

    /** Lists the files under the assets folder; until then no request is answered from it. */
    void initAssetsData() {
        // The set is filled completely before it is assigned, so the loading thread sees either
        // the old set or the finished one, never a half-built one.
        Set<String> files = new HashSet<>();
        listAssets(assetsDir, "", files);
        assetFiles = files;
    }

    private void listAssets(String dir, String prefix, Set<String> files) {
        try {
            // Each name with no children is taken as a file; anything else is walked as a folder
            // with its name added to the prefix. e.g. with assetsDir "h5" holding js/a.js, the set
            // gets "js/a.js".
            for (String name : context.getAssets().list(dir)) {
                String[] children = context.getAssets().list(dir + "/" + name);
                if (children == null || children.length == 0) {
                    files.add(prefix + name);
                } else {
                    listAssets(dir + "/" + name, prefix + name + "/", files);
                }
            }
        } catch (IOException e) {
            // An IOException stops the listing of the folder where it happened; paths already
            // added stay in the set.
            LogUtil.e("cache assets list failed: " + e.getMessage());
        }
    }

    /**
     * The asset for the URL's path: the whole path relative to the assets folder, or in suffix mode
     * the longest tail of the path that is there (so https://host/h5/js/a.js finds js/a.js).
     */
    WebResourceResponse interceptRequest(String url) {
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // The last dot must come after the last slash, so a dot only in a folder name, as in
        // /v1.2/app, is rejected too.
        if (dot <= path.lastIndexOf('/')) {
            return null;
        }
        // e.g. /h5/js/A.JS gives "js".
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (!cacheExtensionConfig.contains(extension)) {
            return null;
        }
        String file = path.startsWith("/") ? path.substring(1) : path;
        // Suffix mode trims one leading folder per round: h5/js/a.js, then js/a.js, then a.js. The
        // first one found wins, which is the longest. Without suffix mode, or once no slash is
        // left, a miss returns null.
        while (!assetFiles.contains(file)) {
            int slash = file.indexOf('/');
            if (!assetsSuffixMod || slash < 0) {
                return null;
            }
            file = file.substring(slash + 1);
        }
        try {
            // The MIME type comes from the extension and is null when MimeTypeMap has no entry;
            // the asset is opened from assetsDir plus the matched relative path.
            return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension), "UTF-8",
                    context.getAssets().open(assetsDir + "/" + file));
        } catch (IOException e) {
            // The file was in the listing but could not be opened, so the request goes to the
            // network.
            LogUtil.e("cache asset open failed: " + e.getMessage());
            return null;
        }
    }

    public static class Builder {

        private final Context context;
        private String assetsDir;
        /**
         * The default config holds no extensions and matches nothing, so no request is served
         * until extensions are added.
         */
        private CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        private boolean assetsSuffixMod;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            this.cacheExtensionConfig = cacheExtensionConfig;
            return this;
        }

        public Builder isAssetsSuffixMod(boolean assetsSuffixMod) {
            this.assetsSuffixMod = assetsSuffixMod;
            return this;
        }

        public Builder setCachePath(File cachePath) {
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        /**
         * Does not list the assets; WebViewCacheInterceptorInst calls initAssetsData on the new
         * interceptor.
         */
        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
