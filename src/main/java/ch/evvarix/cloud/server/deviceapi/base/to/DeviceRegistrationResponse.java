package ch.evvarix.cloud.server.deviceapi.base.to;

/**
 * Body of the base device API (DeviceRegistrationApiClient, DeviceUpdateApiClient). The app never
 * calls those clients, so it sets no fields.
 */
public class DeviceRegistrationResponse {
}
