/*
 * Builds a ParameterTemplate, with the parameter id, type, editability, visibility, numeric bounds
 * and default value set through chained calls that, unlike the other builders, carry no
 * with-prefix. build() passes every field to a new template; maxValue, minValue, parameterType and
 * defaultValue stay null unless set.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.ParameterTemplate;

import java.math.BigDecimal;

/**
 * The Builder is used to create a new instance of a parameter template
 *
 */
public class ParameterTemplateBuilder {
    private String parameterId;
    private String parameterType;
    private boolean editable;
    private boolean visible;
    private BigDecimal maxValue;
    private BigDecimal minValue;
    private String defaultValue;

    /**
     * The id comes from IdGenerator.newId() and both flags start true, so a template is editable
     * and visible unless isEditable(false) or isVisible(false) is called.
     */
    private ParameterTemplateBuilder() {
        parameterId = IdGenerator.newId();
    	editable = true;
    	visible = true;
    }

    public static ParameterTemplateBuilder parameterTemplate() {
        return new ParameterTemplateBuilder();
    }

    public ParameterTemplateBuilder defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public ParameterTemplate build() {
        ParameterTemplate parameterTemplate = new ParameterTemplate();
        parameterTemplate.setParameterId(parameterId);
        parameterTemplate.setParameterType(parameterType);
        parameterTemplate.setEditable(editable);
        parameterTemplate.setVisible(visible);
        parameterTemplate.setMaxValue(maxValue);
        parameterTemplate.setMinValue(minValue);
		parameterTemplate.setDefaultValue(defaultValue);

        return parameterTemplate;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException here rather than in build().
     */
    public ParameterTemplateBuilder isEditable(Boolean editable) {
    	this.editable = editable;
    	return this;
    }

    public ParameterTemplateBuilder isVisible(Boolean visible) {
        this.visible = visible;
        return this;
    }

    public ParameterTemplateBuilder maxValue(BigDecimal maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public ParameterTemplateBuilder minValue(BigDecimal minValue) {
		this.minValue = minValue;
		return this;
	}

	public ParameterTemplateBuilder parameterId(String parameterId) {
		this.parameterId = parameterId;
		return this;
	}

	public ParameterTemplateBuilder parameterType(String parameterType) {
        this.parameterType = parameterType;
        return this;
    }
}
