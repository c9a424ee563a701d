package com.sx.server;

/** Backend stand-in: one POST path; returns the reply's data (any Gson-serialisable object, or null). */
public interface Endpoint {
    Object handle(Request req);
}
