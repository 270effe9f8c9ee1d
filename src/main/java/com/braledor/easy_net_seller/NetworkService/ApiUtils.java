/*
 * Process-wide settings in public static fields that any class can read or reassign without
 * synchronization; PAYLOAD, KEY, USERNAME and PASSWORD stay null until assigned, as
 * WebAppInterface.getPlayload does for PAYLOAD.
 */
package com.braledor.easy_net_seller.NetworkService;

public class ApiUtils {
    public static String PAYLOAD;
    public static String KEY;
    public static String RECIVER_PACKAGE = "com_braledor_easy_net";
    public static String BASE_URL = "http://192.168.77.77/";
    public static String BASE_URL_IN = "http://192.168.77.77/";
    public static String BASE_URL_OUT = "http://host.example:616/";
    public static String USERNAME;
    public static String PASSWORD;
    public static long PORT = 4616;
}
