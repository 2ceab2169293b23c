/*
 * Declares five private string fields; no constructor, accessors or annotations.
 */
package com.renmebex.xzdc.models;

public class Interact {
    private String like_id;
    private String favourite_id;
    private String media_id;
    private String user_id;
    private String media_type;
}
