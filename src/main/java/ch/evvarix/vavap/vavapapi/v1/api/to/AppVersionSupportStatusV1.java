/*
 * Three support statuses, carrying no fields or behavior beyond their names.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to;

public enum AppVersionSupportStatusV1 {
    SUPPORTED, DEPRECATED, OUTDATED
}
