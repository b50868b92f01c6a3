/*
 * Holds one data point's id together with its configured value and its device value, all plain
 * strings filled through the constructor or the setters.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to;

/**
 * Represents a difference between a project and a zrp on a data point.
 */
public class DataPointDiff {

    private String dataPointId;
    private String configValue;
    private String deviceValue;

    public DataPointDiff() {}

    /**
     * All three arguments are strings, so a swapped pair still compiles; the no-argument
     * constructor leaves every field null.
     */
    public DataPointDiff(String dataPointId, String configValue, String deviceValue) {
        this.dataPointId = dataPointId;
        this.configValue = configValue;
        this.deviceValue = deviceValue;
    }


    public String getConfigValue() {
        return configValue;
    }


    public String getDataPointId() {
        return dataPointId;
    }


    public String getDeviceValue() {
        return deviceValue;
    }


    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }


    public void setDataPointId(String dataPointId) {
        this.dataPointId = dataPointId;
    }


    public void setDeviceValue(String deviceValue) {
        this.deviceValue = deviceValue;
    }

}
