/*
 * Keeps two maps from a stream key to its label text, a primary one and an alternate one, in a
 * lazily created single instance. Callers merge entries in with addUrls or addAltUrls, then read a
 * label by key with getUrl or sort a set of keys into definition tiers with sortByDefinition.
 */
package com.lecloud.skin.util;

import java.util.HashMap;

/**
 * 获取播放流辅助类
 * 
 */
public class StreamsHelper {
    private final HashMap<String, String> urlMap = new HashMap<String, String>();
    private final HashMap<String, String> altUrlMap = new HashMap<String, String>();
    
    private StreamsHelper() {
    }
    
    private static StreamsHelper instance;
    
    public static StreamsHelper getInstance() {
        if (instance == null) {
            instance = new StreamsHelper();
        }
        return instance;
    }
    
    public void addAltUrls(HashMap<String, String> map)
    {
        // putAll keeps the existing entries, and a repeated key takes the newer value.
        altUrlMap.putAll(map);
    }
    
    public void addUrls(HashMap<String, String> map)
    {
        urlMap.putAll(map);
    }
    
    public String getUrl(String stream, boolean isAlt)
    {
        // The flag picks exactly one map, so a key that is present only in the other map still
        // gives the "未知" placeholder.
        if (urlMap.containsKey(stream) && !isAlt) {
            return urlMap.get(stream);
        }        
        if (altUrlMap.containsKey(stream) && isAlt) {
            return altUrlMap.get(stream);
        }
        return "未知";
    }
    
    public String[] sortByDefinition(String[] keys, boolean isAlt)
    {
        // Slot 0 takes labels that match no tier, and slots 1 to 8 follow the order in which the
        // labels are tested below. Each filled slot holds "key;label". Slots with no match stay
        // null, and a later key in the same tier overwrites an earlier one.
        String[] gears = new String[9];
        for (int index = 0; index < keys.length; index++) {
            String temp = getUrl(keys[index], isAlt);
            if (temp == null) {
                temp = "未知";
            }
            // The first test that matches wins, so a label containing both "1080P" and "高清" goes
            // to slot 2.
            if (temp.contains("4 K")) 
            {
                gears[1] = keys[index]+";"+temp;
            }
            else if(temp.contains("1080P"))
            {
                gears[2] = keys[index]+";"+temp;
            }
            else if(temp.contains("720P"))
            {
                gears[3] = keys[index]+";"+temp;
            }
            else if(temp.contains("原画"))
            {
                gears[4] = keys[index]+";"+temp;
            }
            else if(temp.contains("超清"))
            {
                gears[5] = keys[index]+";"+temp;
            }
            else if(temp.contains("高清"))
            {
                gears[6] = keys[index]+";"+temp;
            }
            else if(temp.contains("标清"))
            {
                gears[7] = keys[index]+";"+temp;
            }
            else if(temp.contains("流畅"))
            {
                gears[8] = keys[index]+";"+temp;
            }
            else
            {
                gears[0] = keys[index]+";"+temp;
            }
        }
        return gears;
    }
    
}
