/*
 * Supplies HTML templates for web and endcard ads from an in-memory map, the database and network
 * downloads. loadTemplate checks the map on the caller's thread and then reads the database on a
 * TaskExecutor thread, so the callback may arrive on either thread. downloadTemplate fetches
 * through ResourceDownloader. On success, TemplateDownloadCallback reuses any stored id, writes
 * the content Base64-encoded through CacheEntryDao, puts the decoded entry in the map and reports
 * timing through LogReporter. Database reads decode the Base64 back to UTF-8 text before anything
 * is cached or returned.
 */
package com.tencent.klevin.web;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkCore;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.storage.CacheEntry;
import com.tencent.klevin.storage.CacheEntryDao;
import com.tencent.klevin.storage.DatabaseHelper;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ReportParams;
import com.tencent.klevin.utils.TaskExecutor;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebTemplateManager {

    /**
     * Keyed by template URL and synchronized because loadTemplate fills it from a TaskExecutor
     * thread; entries are never removed here.
     */
    private Map<String, CacheEntry> templateCache = Collections.synchronizedMap(new LinkedHashMap<String, CacheEntry>());
    private ResourceDownloader downloader = new ResourceDownloader();

    private WebTemplateManager() {
    }

    /**
     * Reverses encodeTemplate: keeps id, URL, etag and size, and replaces the Base64 content with
     * decoded UTF-8 text. A null entry or null content gives null.
     */
    private static CacheEntry decodeTemplate(CacheEntry base64WebTemplate) {
        if (base64WebTemplate == null || base64WebTemplate.getContent() == null) {
            return null;
        }
        try {
            byte[] binary = Base64.decode(base64WebTemplate.getContent(), Base64.DEFAULT);
            String content = new String(binary, "UTF-8");
            return new CacheEntry(base64WebTemplate.getId(), base64WebTemplate.getUrl(), content, base64WebTemplate.getEtag(), base64WebTemplate.getContentSize());
        } catch (UnsupportedEncodingException e) {
            Logger.logError("KLEVINSDK_webAd", "newWebTemplateInfo failed, UnsupportedEncodingException: "
                    + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the row id to reuse for a URL, with -1 meaning none. The memory entry wins if it
     * carries an id; otherwise the database row is looked up.
     */
    private int getStoredId(String templateUrl) {
        if (TextUtils.isEmpty(templateUrl)) {
            return -1;
        }
        CacheEntry cachedItem = getCachedTemplate(templateUrl);
        if (cachedItem != null && cachedItem.getId() != -1) {
            return cachedItem.getId();
        }
        CacheEntry webTemplateInfo = loadFromDatabase(templateUrl);
        return webTemplateInfo != null ? webTemplateInfo.getId() : -1;
    }

    /**
     * Built without an id argument; onSuccess sets one from getStoredId when a row already exists.
     */
    private static CacheEntry toTemplateInfo(DownloadResult download) {
        if (download == null) {
            return null;
        }
        CacheEntry result = new CacheEntry(download.getUrl(), download.getContent(), download.getEtag());
        result.setContentSize(download.getSize());
        return result;
    }

    /**
     * 获取内存中的缓存
     */
    private CacheEntry getCachedTemplate(String templateUrl) {
        // A URL that is not in the map gives null.
        if (!templateCache.containsKey(templateUrl)) {
            return null;
        }
        return templateCache.get(templateUrl);
    }

    /**
     * 将网页素材持久化
     */
    private void persistTemplate(CacheEntry templateInfo) {
        // Saves a Base64 copy rather than the entry itself. If the copy carries an id other than
        // -1 after the save, that id is copied back so the memory entry matches its row.
        if (templateInfo == null) {
            return;
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(SdkCore.getInstance().getContext());
        if (dbHelper != null) {
            CacheEntryDao dao = dbHelper.getTemplateTable();
            if (dao != null) {
                CacheEntry base64 = encodeTemplate(templateInfo);
                dao.save(base64);
                if (base64 != null && base64.getId() != -1) {
                    templateInfo.setId(base64.getId());
                }
            }
        }
    }

    private static CacheEntry encodeTemplate(CacheEntry webTemplateInfo) {
        if (webTemplateInfo == null || webTemplateInfo.getContent() == null) {
            return null;
        }
        try {
            // Content is stored as the Base64 of its UTF-8 bytes. Base64.DEFAULT inserts line
            // breaks, which decodeTemplate's Base64.DEFAULT accepts.
            String base64 = Base64.encodeToString(webTemplateInfo.getContent().getBytes("UTF-8"), Base64.DEFAULT);
            return new CacheEntry(webTemplateInfo.getId(), webTemplateInfo.getUrl(), base64, webTemplateInfo.getEtag(), webTemplateInfo.getContentSize());
        } catch (UnsupportedEncodingException e) {
            Logger.logError("KLEVINSDK_webAd", "newBase64WebTemplateInfo failed, UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private static void notifySuccess(String content, TemplateCallback callback) {
        if (callback != null) {
            callback.onSuccess(content);
        }
    }

    private CacheEntry loadFromDatabase(String templateUrl) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(SdkCore.getInstance().getContext());
        if (dbHelper != null) {
            CacheEntryDao dao = dbHelper.getTemplateTable();
            if (dao != null) {
                CacheEntry base64 = dao.findByUrl(templateUrl);
                return decodeTemplate(base64);
            }
        }
        return null;
    }

    public static WebTemplateManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reads only the memory map, never the database, so it returns null until loadTemplate, a
     * download or a database hit has cached the URL.
     */
    public String getTemplateContent(String templateUrl) {
        if (TextUtils.isEmpty(templateUrl)) {
            return null;
        }
        if (templateCache.containsKey(templateUrl)) {
            CacheEntry item = templateCache.get(templateUrl);
            if (item != null) {
                return item.getContent();
            }
        }
        return null;
    }

    /**
     * Inline template text on the ad takes priority and is returned without caching; otherwise the
     * endcard template URL goes through loadTemplate.
     */
    public void loadEndcardTemplate(AdInfo adInfo, TemplateCallback callback) {
        if (adInfo == null) {
            notifyFailure(callback);
            return;
        }
        String endcardTemplate = adInfo.getEndcardTemplate();
        if (!TextUtils.isEmpty(endcardTemplate)) {
            callback.onSuccess(endcardTemplate);
            return;
        }
        loadTemplate(adInfo.getEndcardTemplateUrl(), callback);
    }

    private static void notifyFailure(TemplateCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Follows the same order as loadEndcardTemplate, using the ad's web template text and URL.
     */
    public void loadWebTemplate(AdInfo adInfo, TemplateCallback callback) {
        if (adInfo == null) {
            notifyFailure(callback);
            return;
        }
        String template = adInfo.getWebTemplate();
        if (!TextUtils.isEmpty(template)) {
            callback.onSuccess(template);
            return;
        }
        loadTemplate(adInfo.getWebTemplateUrl(), callback);
    }

    private void cacheTemplate(CacheEntry templateInfo) {
        // Entries without content are not cached, so a later loadTemplate still falls through to
        // the database.
        if (templateInfo == null || TextUtils.isEmpty(templateInfo.getContent())) {
            return;
        }
        templateCache.put(templateInfo.getUrl(), templateInfo);
    }

    public void loadTemplate(final String templateUrl, final TemplateCallback callback) {
        if (TextUtils.isEmpty(templateUrl)) {
            notifyFailure(callback);
            return;
        }
        CacheEntry cachedTemplate = getCachedTemplate(templateUrl);
        // A memory hit answers on the caller's thread before returning.
        if (cachedTemplate != null && !TextUtils.isEmpty(cachedTemplate.getContent())) {
            notifySuccess(cachedTemplate.getContent(), callback);
            return;
        }
        // The database read runs off the caller's thread. Any Throwable, including a Base64 decode
        // failure, is reported and turned into onFailure.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheEntry item = loadFromDatabase(templateUrl);
                    if (item != null && !TextUtils.isEmpty(item.getContent())) {
                        // Populates memory so the next request for this URL is served without a
                        // database read.
                        cacheTemplate(item);
                        notifySuccess(item.getContent(), callback);
                        return;
                    }
                    notifyFailure(callback);
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                    notifyFailure(callback);
                }
            }
        });
    }

    /**
     * Does not consult the memory map; the callback is answered from the downloader through
     * onCache, onSuccess or onFailed.
     */
    public void downloadTemplate(String templateUrl, String subPos, Sspservice.Position position,
                                 TemplateCallback callback) {
        if (TextUtils.isEmpty(templateUrl)) {
            notifyFailure(callback);
            return;
        }
        downloader.download(templateUrl, null,
                new TemplateDownloadCallback(templateUrl, subPos, position, callback));
    }

    public interface TemplateCallback {
        void onSuccess(String content);

        void onFailure();
    }

    /**
     * Holder class: the instance is created when getInstance first touches it, and class
     * initialization makes that thread-safe.
     */
    private static final class SingletonHolder {
        private static final WebTemplateManager instance = new WebTemplateManager();
    }

    private class TemplateDownloadCallback implements ResourceDownloader.ResourceDownloadListener {

        /**
         * Set in onStart and read in onSuccess to compute costTime in milliseconds.
         */
        private long startTime;
        private String templateUrl;
        private String subPos;
        private TemplateCallback callback;
        private Sspservice.Position position;

        private TemplateDownloadCallback(String templateUrl, String subPos, Sspservice.Position position,
                                         TemplateCallback callback) {
            this.templateUrl = templateUrl;
            this.subPos = subPos;
            this.position = position;
            this.callback = callback;
        }

        @Override
        public String getMimeType() {
            return "text/html";
        }

        @Override
        public void onStart() {
            startTime = System.currentTimeMillis();
            String reportParams = ReportParams.getInstance().add("material_url", templateUrl).toString();
            LogReporter.recordEntryByLevel(
                    "WebDownload",
                    subPos,
                    "web_download_request",
                    0,
                    "",
                    reportParams,
                    0,
                    "",
                    "start",
                    position, 0);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg, String params) {
            Logger.log("KLEVINSDK_webAd", "onGetResourceFailed templateUrl: " + templateUrl);
            if (callback != null) {
                callback.onFailure();
            }
            ReportParams reportParams = ReportParams.getInstance().add("material_url", templateUrl);
            if (params != null) {
                reportParams.add("extra_msg", params);
            }
            LogReporter.recordEntryByLevel(
                    "WebDownload",
                    subPos,
                    "web_download_fail",
                    errorCode,
                    errorMsg,
                    reportParams.toString(),
                    0,
                    "",
                    "error",
                    position, 0);
        }

        @Override
        public void onSuccess(DownloadResult download) {
            // Elapsed time since onStart, narrowed to int for the report.
            int costTime = (int) (System.currentTimeMillis() - startTime);
            // The caller gets the content before the database write and caching below run.
            if (callback != null) {
                callback.onSuccess(download.getContent());
            }
            Logger.log("KLEVINSDK_webAd", "onGetResourceSuccess templateUrl: " + download.getUrl());
            CacheEntry templateInfo = toTemplateInfo(download);
            // An existing row id for this URL is carried over to the new entry before it is saved.
            int storedId = getStoredId(download.getUrl());
            if (storedId != -1) {
                templateInfo.setId(storedId);
            }
            persistTemplate(templateInfo);
            // The decoded entry, not the Base64 copy, goes into memory.
            cacheTemplate(templateInfo);
            JSONObject params = new JSONObject();
            try {
                params.put("material_url", templateUrl);
                params.put("material_size", download.getSize());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String reportParams = params.toString();
            LogReporter.recordEntryByLevel(
                    "WebDownload",
                    subPos,
                    "web_download_success",
                    0,
                    "",
                    reportParams,
                    0,
                    "",
                    "success",
                    position, costTime);
        }

        @Override
        public void onCache(DownloadResult download) {
            // A cached download only answers the callback; nothing is persisted, cached in memory
            // or reported here.
            if (callback != null) {
                callback.onSuccess(download.getContent());
            }
            Logger.log("KLEVINSDK_webAd", "onGetResourceFromCache templateUrl: " + download.getUrl());
        }
    }
}
