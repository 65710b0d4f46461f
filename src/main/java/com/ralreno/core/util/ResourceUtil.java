/*
 * Resolves Android resource IDs by name at run time through reflection on the app's generated R
 * inner classes. The constructor loads the class named package + ".R$" + type, and getIdx reads a
 * public field of that class and parses its value as an int. The static helpers each build a fresh
 * instance from the application context for one resource type and turn any failure into -1.
 */
package com.ralreno.core.util;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

import java.lang.reflect.Field;

public class ResourceUtil {
    private Class localClass;

    /**
     * type selects the nested class, e.g. "layout" gives the package's R$layout; a failed load is
     * logged and rethrown, so no instance exists without a loaded class.
     */
    public ResourceUtil(Context context, String type) throws Exception{
        try {
            StringBuffer localStringBuffer = new StringBuffer();
            localClass =  Class.forName(localStringBuffer.append(context.getPackageName()).append(".R$").append(type).toString());
        } catch (Exception localException) {
            android.util.Log.e(Constants.LOG_TAG, localException.getMessage(),localException);
            throw localException;
        }
    }

    /**
     * Field.get receives the field's name as its target; R fields are static, so the target is
     * ignored, and the value is turned into a string and then parsed back to an int. Each failure
     * is logged and rethrown unchanged.
     */
    public int getIdx(String key) throws Exception{
        try {
            Field localField = this.localClass.getField(key);
            return Integer.parseInt(localField.get(localField.getName()).toString());
        } catch (SecurityException e) {
            android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
            throw e;
        } catch (NoSuchFieldException e) {
            android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
            throw e;
        } catch (NumberFormatException e) {
            android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
            throw e;
        } catch (IllegalArgumentException e) {
            android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
            throw e;
        } catch (IllegalAccessException e) {
        	android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
            throw e;
        }
    }

    
    /**
     * Returns -1 when the name is absent or lookup fails, so callers must check for it before
     * using the ID.
     */
    public static int getLayoutIdx(String paramString){
        try {
            ResourceUtil local = new ResourceUtil(MyApplication.getInstance(), "layout");
            return local.getIdx(paramString);
        } catch (Exception e) {
        	 android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
        	return -1;
        }
        
    }

    public static int getIdIdx(String paramString){
        try {
            ResourceUtil local = new ResourceUtil(MyApplication.getInstance(), "id");
            return local.getIdx(paramString);
        } catch (Exception e) {
        	 android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
        	return -1;
        }
        
    }

    public static int getStringIdx(String paramString){
        try {
            ResourceUtil local = new ResourceUtil(MyApplication.getInstance(), "string");
            return local.getIdx(paramString);
        } catch (Exception e) {
        	 android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
        	return -1;
        }
    }

    public static int getDrawableIdx(String paramString){
        try {
            ResourceUtil local = new ResourceUtil(MyApplication.getInstance(), "drawable");
            return local.getIdx(paramString);
        } catch (Exception e) {
        	android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
        	return -1;
        }
        
    }

    public static int getRawIdx(String paramString){
        try {
            ResourceUtil local = new ResourceUtil(MyApplication.getInstance(), "raw");
            return local.getIdx(paramString);
        } catch (Exception e) {
        	android.util.Log.e(Constants.LOG_TAG, e.getMessage(),e);
        	return -1;
        }
    }

}
