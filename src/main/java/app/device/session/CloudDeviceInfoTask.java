/*
 * Fetches a device's information from the cloud as a background task. execute wraps the given
 * configuration in a CloudDevice, asks the connector factory for a device connector for it, and
 * returns that connector's DeviceInfoV2. The correlation id taken from the configuration is passed
 * both when creating the connector and when requesting the information.
 */
package app.device.session;

import correlation.CorrelationId;
import configuration.DeviceConfiguration2;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudDevice;

import app.task.AbstractTask;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

public class CloudDeviceInfoTask extends AbstractTask<DeviceConfiguration2, DeviceInfoV2> {

    private final CloudConnectorFactory connectorFactory;

    public CloudDeviceInfoTask(CloudConnectorFactory connectorFactory,
                               ListeningExecutorService serviceExecutor,
                               Executor resultExecutor,
                               Executor errorExecutor) {
        super(true, serviceExecutor, resultExecutor, errorExecutor);
        this.connectorFactory = connectorFactory;
    }

    @Override
    protected DeviceInfoV2 execute(DeviceConfiguration2 config) {
        CloudDevice cloudDevice = new CloudDevice(config);
        CorrelationId correlationId = config.getCorrelationId();
        // A new connector is created on every run; nothing is kept between executions.
        return connectorFactory.createDeviceConnector(cloudDevice, correlationId).getDeviceInfo(correlationId);
    }
}
