package com.developer.odoc.Model;

/**
 * Invoice part of a visit receipt (ReceiptModel). Nothing in the app reads its content.
 */
public class Invoice {
}
