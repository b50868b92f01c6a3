/*
 * Holds one device type as a Jackson bean: each getter carries the JSON name of its field and each
 * setter fills it. Equality compares all seven fields, while the hash uses the id alone.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A kind of device in the device model: its data profile, versions and picture.
 */
public class DeviceType {
    /**
     * May be null, and equals then matches only another null list, not an empty one: a type with
     * null attributes differs from a type with an empty list.
     */
    private List<KeyValue> attributes;
    private String dataprofile;
    private String ddv;
    private String dhv;
    private String id;
    private String imageUrl;
    private String name;

    @JsonProperty("attributes")
    public List<KeyValue> getAttributes() {
        return attributes;
    }

    @JsonProperty("dataprofile")
    public String getDataprofile() {
        return dataprofile;
    }

    @JsonProperty("ddv")
    public String getDdv() {
        return ddv;
    }

    @JsonProperty("dhv")
    public String getDhv() {
        return dhv;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setAttributes(List<KeyValue> attributes) {
        this.attributes = attributes;
    }

    public void setDataprofile(String dataprofile) {
        this.dataprofile = dataprofile;
    }

    public void setDdv(String ddv) {
        this.ddv = ddv;
    }

    public void setDhv(String dhv) {
        this.dhv = dhv;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceType that = (DeviceType) o;
        // Each field is compared null-safely: two nulls match, a null and a value don't. The order
        // of the checks only decides how soon a mismatch returns false.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (dataprofile != null ? !dataprofile.equals(that.dataprofile) : that.dataprofile != null) return false;
        if (ddv != null ? !ddv.equals(that.ddv) : that.ddv != null) return false;
        if (dhv != null ? !dhv.equals(that.dhv) : that.dhv != null) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) return false;
        return attributes != null ? attributes.equals(that.attributes) : that.attributes == null;
    }

    @Override
    public int hashCode() {
        // Hashing the id alone agrees with equals, since equal types always have equal ids. Every
        // type with a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
