/*
 * Keeps one bounded, process-wide cache of bitmaps keyed by name, held in static state that every
 * caller shares. Each entry is a one-key HashMap stored in a list in insertion order, so every
 * lookup scans the list from the front. When the list is full, the oldest entry is evicted first;
 * reads never reorder entries. Adding, clearing, lookups and setting the capacity synchronize on
 * the class.
 */
package com.lorvirel.edu.tvplayer.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 图片缓存机制
 */
public class ImageBitmapCache
{
    // 用于存放Bitmap 对象的List
    private static List<HashMap<String, Object>> bmpList = new ArrayList<HashMap<String, Object>>();

    // 默认缓存容量
    private static int list_max_size = 24;

    /**
     * 获取缓存图片的size
     * 
     * @return int 当前所缓存图片的size
     */
    public static int getBitmapCacheSize()
    {
        return bmpList.size();
    }

    /**
     * 清除当前缓存的图片
     */
    public static synchronized void clearBitmapCache()
    {
        bmpList.clear();
    }

    /**
     * 获取缓存容量
     * 
     * @return int 所定义的缓存容量
     */
    public static int getBitmapCacheCapability()
    {
        return list_max_size;
    }

    /**
     * 设置缓存容量
     * 
     * @param size 定义缓存的容量
     */
    public static synchronized void setBitmapCacheCapability(int size)
    {
        list_max_size = size;
    }

    /**
     * 往缓存中添加图片
     * 
     * @param name 图片名称
     * @param data 图片数据
     */
    public static synchronized void addBitmap2Cache(String name, Bitmap data)
    {
        // Null names are dropped. A name already present keeps its first bitmap, and the new one
        // is ignored. A null data is stored as it is, and getBitmapFromCache then returns null for
        // it, just as for a miss.
        if (name != null && !containBitmap(name))
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(name, data);
            // With the default capacity of 24 and 24 entries held, adding a 25th removes index 0,
            // the oldest entry, first. The capacity must be at least 1: with 0, the else branch
            // calls remove(0) on an empty list, which throws IndexOutOfBoundsException.
            if (bmpList.size() < list_max_size)
            {
                bmpList.add(map);
            }
            else
            {
                // 缓存已满时移除最早加入的图片
                bmpList.remove(0);
                bmpList.add(map);
            }
        }
    }

    /**
     * 判断缓存中是否包含了所查找的图片
     * 
     * @param name 图片名称
     * @return boolean 如果包含图片，返回true
     */
    public static synchronized boolean containBitmap(String name)
    {
        if (name != null)
        {
            Iterator<HashMap<String, Object>> iter = bmpList.iterator();
            while (iter.hasNext())
            {
                HashMap<String, Object> item = iter.next();
                // This is a linear scan, so the cost of a lookup grows with the number of cached
                // entries.
                if (item.containsKey(name)) { return true; }
            }
        }
        return false;
    }

    /**
     * 根据名字，从缓存中获取图片
     * 
     * @param name 图片名称
     * @return Bitmap 所要查找的Bitmap，如果没有找到，则返回null
     */
    public static synchronized Bitmap getBitmapFromCache(String name)
    {
        Bitmap bitmap = null;
        if (name != null)
        {
            Iterator<HashMap<String, Object>> iter = bmpList.iterator();
            while (iter.hasNext())
            {
                HashMap<String, Object> item = iter.next();
                if (item.containsKey(name))
                {
                    bitmap = (Bitmap)item.get(name);
                    break;
                }
            }
        }
        return bitmap;
    }
}
