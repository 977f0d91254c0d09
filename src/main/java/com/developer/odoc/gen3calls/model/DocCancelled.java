package com.developer.odoc.gen3calls.model;

/**
 * The app's name for the call kit's reply of the doc_canceled poll; the fields are those of
 * life.odoc.callkit.model.DocCancelled.
 */
public class DocCancelled extends life.odoc.callkit.model.DocCancelled {
}
