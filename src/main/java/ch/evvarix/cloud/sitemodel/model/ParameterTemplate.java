/*
 * Describes one device configuration parameter: its id and type name, whether it is shown and
 * editable, numeric bounds and a default kept as text. Jackson maps it through the annotated
 * getters, with isEditable and isVisible for the two flags. Equality covers all seven fields; the
 * hash uses the parameter id alone.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * How one parameter of a device configuration may be shown and edited: its type, limits and
 * default value.
 */
public class ParameterTemplate {
    private String defaultValue;
    /**
     * Both booleans start false, so a template whose flags are never set is hidden and read-only.
     */
    private boolean editable;
    /**
     * Either bound may be null, and equals treats a null bound as matching only another null
     * bound.
     */
    private BigDecimal maxValue;
    private BigDecimal minValue;
    private String parameterId;
    private String parameterType;
    private boolean visible;

    @JsonProperty("defaultValue")
    public String getDefaultValue() {
        return defaultValue;
    }

    @JsonProperty("maxValue")
    public BigDecimal getMaxValue() {
        return maxValue;
    }

    @JsonProperty("minValue")
    public BigDecimal getMinValue() {
        return minValue;
    }

    @JsonProperty("parameterId")
    public String getParameterId() {
        return parameterId;
    }

    @JsonProperty("parameterType")
    public String getParameterType() {
        return parameterType;
    }

    @JsonProperty("editable")
    public boolean isEditable() {
        return editable;
    }

    @JsonProperty("visible")
    public boolean isVisible() {
        return visible;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMaxValue(BigDecimal maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(BigDecimal minValue) {
        this.minValue = minValue;
    }

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParameterTemplate that = (ParameterTemplate) o;
        if (editable != that.editable) return false;
        if (visible != that.visible) return false;
        if (parameterId != null ? !parameterId.equals(that.parameterId) : that.parameterId != null) return false;
        if (parameterType != null ? !parameterType.equals(that.parameterType) : that.parameterType != null) return false;
        // BigDecimal.equals also compares scale, so bounds of 1.0 and 1.00 make two templates
        // unequal even though the numbers are the same.
        if (maxValue != null ? !maxValue.equals(that.maxValue) : that.maxValue != null) return false;
        if (minValue != null ? !minValue.equals(that.minValue) : that.minValue != null) return false;
        return defaultValue != null ? defaultValue.equals(that.defaultValue) : that.defaultValue == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal templates share a parameter id. Templates with a null id
        // all hash to 0.
        return parameterId != null ? parameterId.hashCode() : 0;
    }
}
