/*
 * Builds a Metadata object from an id, site id, model id and last-modified date set through
 * chained with-methods. No field has a default, so anything not set is passed to the new Metadata
 * as null, and each build() returns a new instance.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.Metadata;

import java.util.Date;

/**
 * Builder for metadata
 *
 */
public final class MetadataBuilder {
    private String id;

    private String siteId;
    private String modelId;

    private Date lastModified;

    private MetadataBuilder() {
    }

    public static MetadataBuilder metadata() {
        return new MetadataBuilder();
    }

    public Metadata build() {
    	Metadata metadata = new Metadata();
    	metadata.setId(id);
        metadata.setSiteId(siteId);
        metadata.setModelId(modelId);
        metadata.setLastModified(lastModified);

        return metadata;
    }

    public MetadataBuilder withId(String id) {
		this.id = id;
		return this;
	}

	public MetadataBuilder withLastModified(Date lastModified) {
		this.lastModified = lastModified;
		return this;
	}

	public MetadataBuilder withModelId(String modelId) {
		this.modelId = modelId;
		return this;
	}

	public MetadataBuilder withSiteId(String siteId) {
		this.siteId = siteId;
		return this;
	}
}
