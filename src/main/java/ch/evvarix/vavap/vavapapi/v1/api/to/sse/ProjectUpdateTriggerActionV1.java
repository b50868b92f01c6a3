/*
 * Names whether a project was created, updated or deleted.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to.sse;

public enum ProjectUpdateTriggerActionV1 {
    CREATE,
    UPDATE,
    DELETE;
}
