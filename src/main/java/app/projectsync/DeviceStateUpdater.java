/*
 * Applies download and commissioning state changes to the site project currently held by
 * SiteStateHolder. The device is either passed in by the caller or the one DeviceMapper links to
 * that project. A change is written only when the new state differs from the stored one. The
 * project's state updater then reacts to the device, and the project is saved by its id. A
 * SiteException from either step is logged instead of thrown.
 */
package app.projectsync;

import app.project.update.ProfileCacheLoader;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;

import ch.ergon.android.util.Logger2;

import com.google.common.base.Optional;

import site.SiteProject;

public class DeviceStateUpdater {
    private static final Logger2.LogTag logger = new Logger2.LogTag(DeviceStateUpdater.class);
    private final SiteStateHolder stateHolder;
    private final DeviceMapper deviceMapper;
    private final ProfileCacheLoader persister;

    public DeviceStateUpdater(SiteStateHolder stateHolder, DeviceMapper deviceMapper, ProfileCacheLoader persister) {

        this.stateHolder = stateHolder;
        this.deviceMapper = deviceMapper;
        this.persister = persister;
    }

    /**
     * The dependent states are updated before the save, so the saved project includes them. If the
     * update throws, the save is skipped.
     */
    private void persistAndNotify(SiteProject model, Device device) {
        try {
            model.getStateUpdater().updateStatesTriggeredBy(device);
            persister.save(model.getProjectId());
        } catch (SiteException e) {
            logger.error(e, "Could not update state information");
        }
    }

    /**
     * Returns absent when no device is mapped for the current project, and that device's
     * configuration otherwise.
     */
    public Optional<DeviceConfiguration> findConfiguration() {
        SiteProject model = stateHolder.getState();
        Device device = deviceMapper.getDevice(model);
        if (device == null) {
            return Optional.absent();
        }
        return Optional.of(model.getDeviceConfiguration(device));
    }

    public void setDownloadState(Device device, DownloadState state) {
        SiteProject model = stateHolder.getState();
        if (state != model.getDownloadState(device)) {
            model.setDownloadState(device, state);
            persistAndNotify(model, device);
        }
    }

    public void setCommissioningState(CommissioningState state) {
        SiteProject model = stateHolder.getState();
        Device device = deviceMapper.getDevice(model);
        if (state != model.getCommissioningState(device)) {
            model.setCommissioningState(device, state);
            persistAndNotify(model, device);
        }
    }
}
