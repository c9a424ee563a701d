package com.lorbera.framework.config;

/**
 * The server's base URL; the Application sets it from its setting, tests point it at the stand-in.
 */
public class BaseRequestConst {
    public static String HOST_SERVER = "";
}
