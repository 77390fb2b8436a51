package com.zennoria.yzjapplication.net;

/** Server addresses. The host is the system property api.host, by default this machine. */
public class ApiConfig {
    public static final String HOST = System.getProperty("api.host", "http://localhost:8089/");
    public static final String BASE_API_URL = HOST + "api/";
    public static final String BASE_URL = BASE_API_URL;
    public static final String URL = BASE_API_URL;
    public static final String BASE_WEB_URL = HOST + "web/";
}
