/*
 * Holds a site's child nodes and its metadata, and exposes the children under the JSON name
 * "data". Equality treats a null children list and an empty one as the same. The hash is built
 * from the metadata alone, so objects that compare equal still share a hash.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

    public class SiteStructure {
        private List<Node> children;
        private Metadata metadata;

        /**
         * The getter creates an empty list when none is set, so it never returns null.
         */
        @JsonProperty("data")
        public List<Node> getChildren() {
            if (children == null) {
                children = new ArrayList<Node>();
            }
            return children;
        }

        @JsonProperty("metadata")
        public Metadata getMetadata() {
            return metadata;
        }

        public void setChildren(List<Node> children) {
            this.children = children;
        }
        
        public void setMetadata(Metadata metadata) {
            this.metadata = metadata;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SiteStructure that = (SiteStructure) o;
            if (metadata != null ? !metadata.equals(that.metadata) : that.metadata != null) return false;
            // A null list and an empty list match each other. For example, a fresh instance equals
            // one whose getChildren() has already created an empty list. Otherwise List.equals
            // compares the nodes in order.
            return (children == null || children.isEmpty()) ? (that.children == null || that.children.isEmpty()) : children.equals(that.children);
        }

        @Override
        public int hashCode() {
            // Children are left out of the hash: an empty list hashes to 1 while null would give
            // 0, yet equals treats the two alike.
            return metadata != null ? metadata.hashCode() : 0;
        }
    }
