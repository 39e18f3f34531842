/*
 * Loads channel_config.properties from the classpath once, when the class is first used, and
 * serves its entries as strings. A read error becomes an IllegalStateException during class
 * initialisation, so the first call to Utils fails. getAdBannerTime parses the AD_BANNER_TIME
 * entry as a long.
 */
package com.pelvavik.channel.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the channel's config, channel_config.properties, shipped with the code.
 */
public class Utils {

    private static final Properties CONFIG = loadConfig();

    private static Properties loadConfig() {
        Properties config = new Properties();
        try (InputStream in = Utils.class.getClassLoader().getResourceAsStream("channel_config.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("channel_config.properties can't be read", e);
        }
        return config;
    }

    public static String getConfigMapValStr(String key) {
        // Returns null for a key that is not in the file.
        return CONFIG.getProperty(key);
    }

    /**
     * The banner reload interval, in ms.
     */
    public static long getAdBannerTime() {
        // A missing key, or a value that is not a whole number, throws NumberFormatException.
        return Long.parseLong(getConfigMapValStr("AD_BANNER_TIME"));
    }
}
