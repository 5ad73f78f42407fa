package com.online;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared state of the promoted-apps banner.
 */
public class ConstantsBanner {
    /**
     * This app's package name, sent to the banner service.
     */
    public static String PACKAGE_NAME;
    /**
     * Package names of the promoted apps, as the service returned them.
     */
    public static String[] apppackagtenamelistbenner;
    public static DisplayImageOptions options;
}
