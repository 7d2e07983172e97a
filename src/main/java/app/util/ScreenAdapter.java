/*
 * Overrides the xdpi of display metrics at runtime, writing the new value to three places: the
 * given Resources, the application's Resources, and every DisplayMetrics field found by reflection
 * along the Resources class hierarchy. The list of matching fields is found once and cached in
 * metricsFields, so later calls write through the cache without scanning again. adaptSystem takes
 * the system Resources' current xdpi and pushes it to the other two places.
 */
package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calsatro.pic.tools.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕适配工具类
 */
public final class ScreenAdapter {

    /**
     * Null until the first hookResources call, which fills it from the class of the Resources it
     * was given; later calls reuse that list whatever Resources they pass.
     */
    public static List<Field> metricsFields;

    //适配系统
    public static void adaptSystem() {
        float designDpi = Resources.getSystem().getDisplayMetrics().xdpi;
        applyDpi(Resources.getSystem(), designDpi);
    }

    public static void applyDpi(Resources resources, float adaptDpi) {
        resources.getDisplayMetrics().xdpi = adaptDpi;
        float targetDpi = adaptDpi;//设置的dpi值
        //适配 Application 的 Resource 值
        Utils.getApp().getResources().getDisplayMetrics().xdpi = targetDpi;

        //Resources 内部的 DisplayMetrics 字段
        hookResources(resources, adaptDpi);

    }

    public static void hookResources(Resources resources, float adaptDpi) {
        //首次调用时沿类层级查找 DisplayMetrics 字段并缓存，之后直接使用缓存
        if (metricsFields == null) {
            metricsFields = new ArrayList<>();
            Field[] fields;
            Class resourceCls = resources.getClass();
            fields = resourceCls.getDeclaredFields();
            boolean isMetricsField = false;
            // The scan climbs superclasses until getSuperclass returns null and the loop breaks.
            while (fields != null) {
                try {
                    for (Field field : fields) {
                        try {
                            // isAssignableFrom also matches fields whose declared type is a
                            // supertype such as Object. A value in such a field that is not
                            // DisplayMetrics fails the cast in getMetricsFromField, gives null and
                            // is not cached.
                            isMetricsField = field.getType().isAssignableFrom
                                    (DisplayMetrics.class);
                            if (isMetricsField) {
                                field.setAccessible(true);
                                DisplayMetrics metrics = getMetricsFromField(resources, field);
                                // Only fields holding metrics during this first scan are cached; a
                                // field that is null at that moment is never updated later.
                                if (metrics != null) {
                                    metricsFields.add(field);
                                    metrics.xdpi = adaptDpi;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("AdaptScreenUtils", "hookResources: " + e);
                        }

                    }
                    resourceCls = resourceCls.getSuperclass();
                    if (resourceCls != null) {
                        fields = resourceCls.getDeclaredFields();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            applyDpiToFields(resources, adaptDpi);
        }

    }

    public static void applyDpiToFields(Resources resources, float adaptDpi) {
        // Needs metricsFields to be filled already, which hookResources ensures before it calls
        // this method.
        for (Field field : metricsFields) {
            try {
                DisplayMetrics metrics = (DisplayMetrics) field.get(resources);
                if (metrics != null) {
                    metrics.xdpi = adaptDpi;
                }
            } catch (Exception e) {
                Log.e("AdaptScreenUtils", "applyMetricsFields: " + e);
            }
        }
    }

    /**
     * 获取当前field中的DisplayMetrics对象
     */
    public static DisplayMetrics getMetricsFromField(Resources resources, Field field) {
        DisplayMetrics value = null;
        try {
            value = (DisplayMetrics) field.get(resources);
        } catch (Exception e) {
            Log.e("AdaptScreenUtils", "getMetricsFromField: " + e);
        }
        return value;
    }


}
