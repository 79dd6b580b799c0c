package com.jd.smart.stub;

/** Stand-in: answers one backend endpoint. */
public interface Handler {

    Reply handle(Request request) throws Exception;
}
