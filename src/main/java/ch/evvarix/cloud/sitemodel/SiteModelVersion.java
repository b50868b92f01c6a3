package ch.evvarix.cloud.sitemodel;

/**
 * The current version of this library
 */
public final class SiteModelVersion {

    /**
     * Constants only; BUILD_VERSION is written into sites lacking a format version.
     */
    private SiteModelVersion() {
    }

    public static final String NAME = "cc.sitemodel";
    public static final String VERSION = "unspecified";
    /**
     * Site model version used by this Code version.
     */
    public static final String BUILD_VERSION = "0.2.9";

}
