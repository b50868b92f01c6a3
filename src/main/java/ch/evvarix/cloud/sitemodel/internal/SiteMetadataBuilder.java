/*
 * Builds a SiteMetadata record holding an id, project id, version, name, creation timestamp and
 * creation author. The with-methods only store their argument and return the builder for chaining;
 * build() then hands all six fields to a new SiteMetadata.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.SiteMetadata;

import java.util.Date;

/**
 * Builder for site metadata
 *
 */
public final class SiteMetadataBuilder {
    private String id;
    private String projectId;
    private String version;
    private String name;
    private Date creationTimestamp;
    private String creationAuthor;

    /**
     * No defaults are set, so the version string, the timestamp and every other field not given
     * remain null in the built record.
     */
    private SiteMetadataBuilder() {
    }

    public static SiteMetadataBuilder siteMetadata() {
        return new SiteMetadataBuilder();
    }

    /**
     * Each call yields a separate SiteMetadata carrying the values stored at that moment.
     */
    public SiteMetadata build() {
    	SiteMetadata siteMetadata = new SiteMetadata();
        siteMetadata.setId(id);
        siteMetadata.setProjectId(projectId);
        siteMetadata.setVersion(version);
        siteMetadata.setName(name);
        siteMetadata.setCreationTimestamp(creationTimestamp);
        siteMetadata.setCreationAuthor(creationAuthor);
        return siteMetadata;
    }

    public SiteMetadataBuilder withCreationAuthor(String creationAuthor) {
		this.creationAuthor = creationAuthor;
		return this;
	}

	public SiteMetadataBuilder withCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
		return this;
	}

	public SiteMetadataBuilder withId(String id) {
		this.id = id;
		return this;
	}

	public SiteMetadataBuilder withName(String name) {
		this.name = name;
		return this;
	}

	public SiteMetadataBuilder withProjectId(String projectId) {
		this.projectId = projectId;
		return this;
	}

	public SiteMetadataBuilder withVersion(String version) {
        this.version = version;
        return this;
    }
	
}
