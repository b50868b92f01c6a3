package com.raizlabs.android.dbflow.config;

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3;
import ch.evvarix.cloud.sitemodel.SitePath;
import ch.evvarix.nfcapp.cloud.CloudDevice;
import ch.evvarix.nfcapp.cloud.CloudPayload;
import ch.evvarix.nfcapp.persistence.ApplicationDatabase;
import ch.evvarix.nfcapp.persistence.CloudDeviceJson;
import ch.evvarix.nfcapp.persistence.ConfigConverter;
import ch.evvarix.nfcapp.persistence.DeviceMetadataConverter;
import ch.evvarix.nfcapp.persistence.SitePathSerializer;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * The app's database holder, the class FlowManager.init loads by this name: it registers the type converters
 * by the model-side class the adapters look them up with, then creates the app's one database.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
        typeConverters.put(Boolean.class, new BooleanConverter());
        typeConverters.put(CloudDevice.class, new CloudDeviceJson());
        typeConverters.put(CloudPayload.class, new ConfigConverter());
        typeConverters.put(DeviceMetadataV3.class, new DeviceMetadataConverter());
        typeConverters.put(SitePath.class, new SitePathSerializer());
        new ApplicationDatabase(this);
    }
}
