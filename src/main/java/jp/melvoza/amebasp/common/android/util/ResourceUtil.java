/*
 * Builds a cached two-level map by reflection on the app's generated R class. The outer keys are
 * resource types, taken from the simple names of R's nested classes such as string or drawable.
 * Each inner map goes from resource name to integer id. getResource goes through getAllResource,
 * so the first call of either fills the static cache, and both map layers are wrapped unmodifiable
 * before being stored.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResourceUtil {

    /** TAG */
    private static final String TAG = ResourceUtil.class.getSimpleName();

    private static Map resMap;

    private ResourceUtil() {
    }

    public static Map getAllResource(final Context activity) {
        // A null or empty cache triggers a build, so if reflection fails and resMap stays null,
        // every later call tries again.
        if (resMap == null || resMap.size() == 0) {
            try {
                String packageName = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), PackageManager.GET_META_DATA).packageName;

                // R is generated under the package name, so the name read from package info
                // locates the class to reflect on.
                String resourceName = packageName + ".R";
                Class rClass = Class.forName(resourceName);
                Map resources = new HashMap();
                for (Class resClass : rClass.getClasses()) {
                    String typeName = resClass.getSimpleName();
                    Field[] fieldArray = resClass.getFields();
                    Map resTypeMap = new HashMap();
                    for (Field resFiled : fieldArray) {
                        try {
                            String resName = resFiled.getName();
                            // Fields that are not Integer, such as int[] styleable arrays, fail
                            // the cast and are logged and skipped, so each type map holds only int
                            // ids.
                            Integer resId = (Integer) resFiled.get(resName);
                            resTypeMap.put(resName, resId);
                        } catch (Exception e) {
                            SpLog.d(TAG, "リソースの取得中にエラーが発生しました。", e);
                        }
                    }
                    resources.put(typeName, Collections.unmodifiableMap(resTypeMap));
                }
                resMap = Collections.unmodifiableMap(resources);

            } catch (Exception e) {
                SpLog.d(TAG, "error", e);
            }

        }

        return resMap;
    }

    /**
     * Returns an empty map for an unknown type, for a type with no entries, or when the cache
     * could not be built, so callers never get null.
     */
    public static Map getResource(final Context activity, final String type) {
        Map resources = getAllResource(activity);
        Map resourceTypeMap = null;
        if (resources == null || resources.size() == 0) {
            resourceTypeMap = Collections.emptyMap();
        } else {
            resourceTypeMap = (Map) resources.get(type);
            if (resourceTypeMap == null || resourceTypeMap.size() == 0) {
                resourceTypeMap = Collections.emptyMap();
            }
        }
        return resourceTypeMap;
    }
}
