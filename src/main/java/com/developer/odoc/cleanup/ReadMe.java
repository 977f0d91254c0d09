/*
 * Empty package-private final class with no members.
 */
package com.developer.odoc.cleanup;

final class ReadMe {
}
