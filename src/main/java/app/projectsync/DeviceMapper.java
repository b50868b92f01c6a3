/*
 * Links each SiteProject to a Device and to a SitePath in two independent hash maps. A getter
 * returns null until the matching put has run, and a second put for the same project replaces the
 * earlier value. Lookups rely on SiteProject's equals and hashCode.
 */
package app.projectsync;

import ch.evvarix.cloud.sitemodel.SitePath;
import ch.evvarix.cloud.sitemodel.model.Device;

import site.SiteProject;

import java.util.HashMap;
import java.util.Map;

public class DeviceMapper {
    private final Map<SiteProject, SitePath> sitePaths = new HashMap<>();
    private final Map<SiteProject, Device> devices = new HashMap<>();

    public Device getDevice(SiteProject model) {
        return devices.get(model);
    }

    public SitePath getSitePath(SiteProject model) {
        return sitePaths.get(model);
    }

    public void putDevice(SiteProject model, Device device) {
        devices.put(model, device);
    }

    public void putSitePath(SiteProject model, SitePath sitePath) {
        sitePaths.put(model, sitePath);
    }
}
