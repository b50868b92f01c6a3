package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * References to resources the client API created.
 */
public class ResourceRefV3 {

    /**
     * A created device: its id and its address.
     */
    public static class DeviceRefV3 {

        private String href;
        private String id;

        public String getHref() {
            return href;
        }

        public String getId() {
            return id;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
