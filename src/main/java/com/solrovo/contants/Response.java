/*
 * JSON field names for the token, error code and error message in server responses.
 */
package com.solrovo.contants;

public class Response {
    public static final String TOKEN = "apiToken";
    public static final String ERRORCODE = "errCode";
    public static final String MSS = "errMsg";
}
