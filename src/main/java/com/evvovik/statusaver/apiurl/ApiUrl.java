/*
 * Builds the settings endpoint URL by appending a path to one base address.
 */
package com.evvovik.statusaver.apiurl;

public class ApiUrl {
    private static String api = "http://api.example/restapi_status_new/";

    public static String get_ads_settings = api + "get_settings";
}
