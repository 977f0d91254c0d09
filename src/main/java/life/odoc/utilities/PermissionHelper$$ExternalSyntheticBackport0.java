/*
 * Declares an empty final class with no fields or methods.
 */
package life.odoc.utilities;

public final class PermissionHelper$$ExternalSyntheticBackport0 {
}
