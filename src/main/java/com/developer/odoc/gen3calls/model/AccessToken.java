/*
 * Moshi model mapping the JSON access_token key onto a string field.
 */
package com.developer.odoc.gen3calls.model;

import com.squareup.moshi.Json;

public class AccessToken {

    @Json(name = "access_token")
    private String access_token;

}
