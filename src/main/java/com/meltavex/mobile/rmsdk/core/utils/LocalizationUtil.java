/*
 * Loads string tables from XML files in the assets, picking the folder that best matches the
 * device locale, and serves lookups from a static cache keyed by file name. A single lazily
 * created instance is shared. Each getInstance call selects the file that getString reads from,
 * and may load that file or reload every cached one.
 */
package com.meltavex.mobile.rmsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 主要用于多语言的字符串资源转换
 */
public class LocalizationUtil {

    private static final String VALUES_FOLDER = "values";
    
    private static final String DEFAULT_FILE_NAME = "strings.xml";

    private static final String TAG = LocalizationUtil.class.getSimpleName();

    /**
     * Locale the cached tables were loaded for; set by the constructor and replaced in getInstance
     * when the context reports a different one.
     */
    private static Locale currentLocale;

    private static LocalizationUtil instance;

    private Context context;

    private String fileName;

    /**
     * Maps a file name, always ending in .xml, to its key-to-text map; static, so it outlives
     * individual getInstance calls.
     */
    private static Map resourceMaps = new HashMap();
    
    private static final String ENCODING = "UTF-8";

    /**
     * An Activity is swapped for its application context before being stored, yet the locale is
     * read from the context exactly as passed in.
     */
    private LocalizationUtil(Context context, String fileName) {
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        final Configuration configuration = context.getResources().getConfiguration(); 
        currentLocale = configuration.locale;
        this.fileName = fileName != null ? fileName : DEFAULT_FILE_NAME;
        loadResources(fileName);
    }

    private static void logDebug() {
    }

    /**
     * 根据相应的语言加载所对应的资源文件
     */
    private void loadResources(String fileName) {
        if (null == fileName) {
            fileName = DEFAULT_FILE_NAME;
        }
        if (!fileName.endsWith(".xml")) {
            fileName += ".xml";
        }
        // Drops the old table first. A new map is always stored afterwards, so a file that fails
        // to open or parse leaves an empty or partial table rather than none.
        resourceMaps.remove(fileName);
        final Map tempResourceMap = new HashMap();
        String linkTag = "-";
        final String languageCode = currentLocale.getLanguage();
        final String countryCode = currentLocale.getCountry();
        String resourceFolder = VALUES_FOLDER;
        // Most specific first: for locale zh_CN this checks values-zh-rCN, then values-zh, then
        // falls back to plain values.
        String tempFolder = resourceFolder + linkTag + languageCode + linkTag + "r" + countryCode;
        if (assetFileExists(tempFolder, fileName)) {
            resourceFolder = tempFolder;
        } else {
            tempFolder = resourceFolder + linkTag + languageCode;
            if (assetFileExists(tempFolder, fileName)) {
                resourceFolder = tempFolder;
            } else {
                resourceFolder = VALUES_FOLDER;
            }
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(resourceFolder + "/" + fileName);
            final XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            pullParser.setInput(in, ENCODING);
            int eventType = pullParser.getEventType();
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = pullParser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Only string start tags count: the key is the tag's first attribute value and
                    // the value is its text, so <string name="ok">OK</string> stores ok mapped to
                    // OK.
                    if ("string".equals(name)) {
                        tempResourceMap.put(pullParser.getAttributeValue(0), pullParser.nextText());
                    }
                    break;
                default:
                    break;
                }
                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        resourceMaps.put(fileName, tempResourceMap);
    }

    /**
     * Lists the folder and compares names exactly; an IOException from the listing counts as not
     * found.
     */
    private boolean assetFileExists(String resourceFolder, String fileName) {
        boolean exists = false;
        try {
            for (String file : context.getAssets().list(resourceFolder)) {
                if (file.equals(fileName)) {
                    exists = true;
                    break;
                }
            }
        } catch (IOException ex) {
            exists = false;
        }
        return exists;
    }

    /**
     * @return LocalizationUtil instance according the context
     */
    public static synchronized LocalizationUtil getInstance(Context context) {
        return getInstance(context, DEFAULT_FILE_NAME);
    }

    /**
     * @return LocalizationUtil instance according the context
     */
    public static synchronized LocalizationUtil getInstance(Context context,
            String xmlRes) {
        // Later calls keep the first context. An uncached file loads with the stored locale; when
        // the locale has changed, every cached file reloads.
        if (null == xmlRes) {
            xmlRes = DEFAULT_FILE_NAME;
        }
        if (!xmlRes.endsWith(".xml")) {
            xmlRes += ".xml";
        }
        if (instance == null) {
            instance = new LocalizationUtil(context, xmlRes);
        } else {
            // Setting fileName makes later getString calls read this file's table, even when that
            // table is already cached.
            instance.fileName = xmlRes;
            if (!resourceMaps.containsKey(xmlRes)) {
                instance.loadResources(xmlRes);
            } else {
                final Configuration configuration = context.getResources()
                        .getConfiguration();
                final Locale locale = configuration.locale;
                if (!locale.equals(currentLocale)) {
                    currentLocale = locale;
                    // Iterates over a copied array of keys, because loadResources removes and
                    // re-adds map entries and would disturb a live key-set iteration.
                    for (Object cachedName : resourceMaps.keySet().toArray()) {
                        instance.loadResources((String) cachedName);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 获取对应字符串的资源文件转换
     */
    public final String getString(String text) {
        // Returns null for a key absent from the current file's table.
        final Map resources = (Map) resourceMaps.get(fileName);
        return (String) resources.get(text);
    }

}
