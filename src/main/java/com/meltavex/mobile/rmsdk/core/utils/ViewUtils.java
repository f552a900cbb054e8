/*
 * Static helpers for assets and WebView networking. Image helpers load PNG and nine-patch assets
 * from a density-chosen folder and combine selected, unselected and disabled images into
 * StateListDrawables for buttons. The proxy helper writes the system default proxy, or null, into
 * the WebView's internal request queue through reflection on hidden platform classes.
 */
package com.meltavex.mobile.rmsdk.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;

public class ViewUtils {

    /**
     * A proxy is set only for an active non-Wi-Fi network whose default host is non-null and port
     * non-zero; every other case clears it by passing null.
     */
    public static void enableWebViewProxy(Context context) {
        if (context == null) {
            return;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            // 非 wifi 连接时才设置代理
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    String host = Proxy.getDefaultHost();
                    int port = Proxy.getDefaultPort();
                    if (host == null || port == 0) {
                        setProxyHostField(null, context);
                        return;
                    }

                    HttpHost httpHost = new HttpHost(host, port);
                    setProxyHostField(httpHost, context);
                    return;
                }
            }
        }
        setProxyHostField(null, context);
    }

    /**
     * Makes the field accessible only for the read, then restores its earlier flag; obj is null
     * when reading a static field.
     */
    private static Object getFieldValueSafely(Field field, Object obj) throws IllegalAccessException {
        boolean accessable = field.isAccessible();
        field.setAccessible(true);
        Object res = field.get(obj);
        field.setAccessible(accessable);
        return res;
    }

    /**
     * Monitor held while mProxyHost is made accessible, written and restored, so callers do not
     * interleave those steps.
     */
    private static final Object LOCK = "a";

    /**
     * Follows Network's static sNetwork to its mRequestQueue and writes host into that queue's
     * mProxyHost. Returns false when a class, field or instance cannot be reached; once the write
     * step is reached it returns true, even if the write threw and only printed a trace.
     */
    private static boolean setProxyHostField(HttpHost host, Context context) {
        try {
            Class networkClazz = Class.forName("android.webkit.Network");
            Field sNetwork = networkClazz.getDeclaredField("sNetwork");
            Object obj = getFieldValueSafely(sNetwork, null);

            // When the static instance is not yet set, calls Network.getInstance(context) and
            // reads the field again, since that call may create it.
            if (obj == null) {
                Method getInstance = networkClazz.getDeclaredMethod("getInstance",
                        Context.class);
                getInstance.invoke(null, context);
                obj = getFieldValueSafely(sNetwork, null);
            }
            if (obj == null) return false;

            Field mRequestQueue = networkClazz.getDeclaredField("mRequestQueue");
            Object mRequestQueueobj = getFieldValueSafely(mRequestQueue, obj);
            if (mRequestQueueobj == null) return false;

            Class requestQueueClazz = Class.forName("android.net.http.RequestQueue");
            Field mProxyHost = requestQueueClazz.getDeclaredField("mProxyHost");
            synchronized (LOCK) {
                boolean accessable = mProxyHost.isAccessible();
                try {
                    mProxyHost.setAccessible(true);
                    mProxyHost.set(mRequestQueueobj, host);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    mProxyHost.setAccessible(accessable);
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Below density 1.5 the answer is always drawable, without checking that the file is there.
     * Otherwise a static map is built once on first use and reused, and later folders overwrite
     * earlier ones for the same name: at density 2.0 a file in both drawable and drawable-hdpi
     * resolves to drawable-hdpi. A name found in no folder gives null.
     */
    private static String getFolderNameForFile(Context context, String resName) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density < HDPI_DENSITY_THRESHOLD) return DRAWABLE_FOLDER;
        if (folderByFileName == null) {
            folderByFileName = new HashMap();
            String[] folders = null;
            // Only densities strictly above 1.5 also scan drawable-tab; exactly 1.5 scans drawable
            // and drawable-hdpi.
            if (density > HDPI_DENSITY_THRESHOLD) folders = new String[] { DRAWABLE_FOLDER, HDPI_FOLDER,
                    TAB_FOLDER };
            else {
                folders = new String[] { DRAWABLE_FOLDER, HDPI_FOLDER };
            }
            for (String folder : folders) {
                try {
                    String[] list = context.getAssets().list(folder);
                    for (String file : list) {
                        folderByFileName.put(file, folder);
                    }
                } catch (IOException ex) {
                }
            }
        }
        return (String) folderByFileName.get(resName);
    }

    /**
     * A null name throws RuntimeException, and .png is appended when absent. An IOException is
     * printed and null is returned.
     */
    public static Bitmap loadBitmapFromAsset(Context context, String resName) {
        if (resName == null) {
            throw new RuntimeException("resName MUST not be NULL");
        }
        if (!resName.endsWith(".png")) {
            resName = resName + ".png";
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            String folderName = getFolderNameForFile(context, resName);
            is = context.getAssets().open(folderName + "/" + resName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Declares the asset as default density (160 dpi) whichever folder it came from; the
            // new Rect receives padding and is discarded.
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            bitmap = BitmapFactory.decodeStream(is, new Rect(), options);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * resName must be non-null, since endsWith is called on it before any check; returns null when
     * the bitmap cannot be loaded.
     */
    public static Drawable loadDrawableFromAsset(Context context, String resName) {
        if (!resName.endsWith(".png")) {
            resName = resName + ".png";
        }
        Bitmap bmp = loadBitmapFromAsset(context, resName);
        if (bmp != null) return new BitmapDrawable(bmp);
        return null;
    }

    /**
     * A null or empty name throws. ".9.png" is appended unless already present, so btn and
     * btn.9.png both open btn.9.png. Returns null when the asset cannot be opened.
     */
    public static NinePatchDrawable loadNinePatchDrawableFromAsset(
            Context context, String resName) {
        if (TextUtils.isEmpty(resName)) {
            throw new RuntimeException("resName MUST not be NULL");
        }
        InputStream is = null;
        try {
            if (!resName.endsWith(".9.png")) {
                resName = resName + ".9.png";
            }
            String folderName = getFolderNameForFile(context, resName);
            is = context.getAssets().open(folderName + "/" + resName);

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            byte[] chunk = bitmap.getNinePatchChunk();
            NinePatchDrawable result = new NinePatchDrawable(bitmap, chunk,
                    new Rect(), null);

            return result;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Uses resName_selected.9.png for pressed-enabled and enabled-focused states, and
     * resName_unselected.9.png for focused and every other state.
     */
    public static StateListDrawable loadNinePatchStateButton(Context context,
            String resName) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        NinePatchDrawable drawableSelected = loadNinePatchDrawableFromAsset(
                context, resName + SELECTED_NINE_PATCH_SUFFIX);
        NinePatchDrawable drawableUnselected = loadNinePatchDrawableFromAsset(
                context, resName + UNSELECTED_NINE_PATCH_SUFFIX);
        // StateListDrawable picks the first added state set the view's state contains, so the
        // empty set added last is the fallback and must stay last.
        stateListDrawable.addState(ViewState.STATE_PRESSED_ENABLED,
                drawableSelected);
        stateListDrawable.addState(ViewState.STATE_ENABLED_FOCUSED,
                drawableSelected);
        stateListDrawable.addState(ViewState.STATE_FOCUSED, drawableUnselected);
        stateListDrawable.addState(ViewState.STATE_EMPTY, drawableUnselected);

        return stateListDrawable;
    }

    /**
     * Same state layout with plain resName_selected.png and resName_unselected.png; either
     * drawable is null if its asset fails to load.
     */
    public static StateListDrawable loadStateButton(Context context,
            String resName) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawableSelected = loadDrawableFromAsset(context, resName
                + "_selected.png");
        Drawable drawableUnselected = loadDrawableFromAsset(context, resName
                + "_unselected.png");
        stateListDrawable.addState(ViewState.STATE_PRESSED_ENABLED,
                drawableSelected);
        stateListDrawable.addState(ViewState.STATE_ENABLED_FOCUSED,
                drawableSelected);
        stateListDrawable.addState(ViewState.STATE_FOCUSED, drawableUnselected);
        stateListDrawable.addState(ViewState.STATE_EMPTY, drawableUnselected);
        return stateListDrawable;
    }

    public static StateListDrawable loadStateButtonWithDisableState(
            Context context, String resName) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawableSelected = loadDrawableFromAsset(context, resName
                + "_selected.png");
        Drawable drawableUnselected = loadDrawableFromAsset(context, resName
                + "_unselected.png");
        Drawable drawableDisable = loadDrawableFromAsset(context, resName
                + "_disable.png");
        // Added first, so a view matching the disabled set shows the disabled image before the
        // pressed and focused entries are tried.
        stateListDrawable.addState(ViewState.STATE_DISABLED, drawableDisable);
        stateListDrawable.addState(ViewState.STATE_PRESSED_ENABLED,
                drawableSelected);
        stateListDrawable.addState(ViewState.STATE_ENABLED_FOCUSED,
                drawableSelected);
        stateListDrawable.addState(ViewState.STATE_FOCUSED, drawableUnselected);
        stateListDrawable.addState(ViewState.STATE_EMPTY, drawableUnselected);
        return stateListDrawable;
    }
    
    private static final String DRAWABLE_FOLDER = "drawable";
    private static final String HDPI_FOLDER = "drawable-hdpi";
    private static final String TAB_FOLDER = "drawable-tab";
    private static final String SELECTED_NINE_PATCH_SUFFIX = "_selected.9.png";
    private static final String UNSELECTED_NINE_PATCH_SUFFIX = "_unselected.9.png";
    private static final float HDPI_DENSITY_THRESHOLD = 1.5f;
    private static final int BASE_SCALE = 1;
    /**
     * Lazily built map from asset file name to its folder; see getFolderNameForFile.
     */
    private static Map folderByFileName;

    /**
     * Subclasses View only to reach View's protected static state-set constants; its private
     * constructor is not called here.
     */
    static final class ViewState extends View {
        public static final int[] STATE_DISABLED = {-16842910};
        public static final int[] STATE_EMPTY = View.EMPTY_STATE_SET;
        public static final int[] STATE_ENABLED_FOCUSED = View.ENABLED_FOCUSED_STATE_SET;
        public static final int[] STATE_FOCUSED = View.FOCUSED_STATE_SET;
        public static final int[] STATE_PRESSED_ENABLED = View.PRESSED_ENABLED_STATE_SET;

        private ViewState(Context context) {
            super(context);
        }
    }

}
