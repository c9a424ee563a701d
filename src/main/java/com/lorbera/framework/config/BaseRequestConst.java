package com.lorbera.framework.config;

/**
 * The server's base URL; the Application sets it from its setting, tests point it at their own server.
 */
public class BaseRequestConst {
    public static String HOST_SERVER = "";
}
