/*
 * Moshi-read file upload reply: a success flag and message text.
 */
package com.developer.odoc.chatkit.models;

import com.squareup.moshi.Json;

public class FileUploadResponse {

    @Json(name = "success")
    public boolean success;

    @Json(name = "message")
    public String message;
}
