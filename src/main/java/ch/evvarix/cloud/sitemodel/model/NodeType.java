package ch.evvarix.cloud.sitemodel.model;

/**
 * Levels of the site tree, from the outermost to the innermost. The order matters: a node may
 * only hold nodes of a later level.
 */
public enum NodeType {
    SITE,
    BUILDING,
    BUILDING_PART,
    FLOOR,
    UNIT,
    ROOM,
    ZONE
}
