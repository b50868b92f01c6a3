/*
 * Immutable model of a screen section that Jackson builds through the nested Builder, binding JSON
 * keys to its set-prefixed methods. build() copies the collected state into a Section whose
 * parameter list cannot be changed. The builder starts with EXPANDED, so a section whose JSON
 * omits expansion opens expanded, while title and isVisible stay null when absent.
 */
package ch.evvarix.nfcapp.model.ui;

import ch.evvarix.nfcapp.profile.validation.ValidJavascript;
import ch.evvarix.nfcapp.profile.validation.ValidSection;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;

/**
 * A titled group of display parameters on a screen, which the user may expand or collapse.
 */
@ValidSection
@JsonDeserialize(builder = Section.Builder.class)
public final class Section {

    public enum ExpansionState {
        EXPANDED,
        COLLAPSED,
        /** Always expanded; the user cannot collapse it. */
        DISABLED;

        /**
         * EXPANDED and COLLAPSED both return true; only DISABLED cannot be toggled.
         */
        public boolean isExpandable() {
            return this != DISABLED;
        }
    }

    @Valid
    private final TranslatedString title;
    private final ExpansionState expansion;
    @ValidJavascript
    private final JavaScriptFunction isVisible;
    private final List<DisplayParameter> parameters;

    private Section(Builder builder) {
        this.title = builder.title;
        this.expansion = builder.expansion;
        this.isVisible = builder.isVisible;
        // Copying before wrapping detaches the section from the builder, so parameters added to
        // the same builder after build() leave this section unchanged, and each build() call gets
        // its own list.
        this.parameters = Collections.unmodifiableList(new ArrayList<>(builder.parameters));
    }

    public TranslatedString getTitle() {
        return title;
    }

    public ExpansionState getExpansion() {
        return expansion;
    }

    /** Script deciding whether the section is shown; null means always. */
    public JavaScriptFunction isVisible() {
        return isVisible;
    }

    public List<DisplayParameter> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // Shows only the English title, and an empty one when no title is set.
        return "Section(" + (title == null ? "" : title.getEn()) + ", " + parameters + ")";
    }

    @JsonPOJOBuilder(withPrefix = "set", buildMethodName = "build")
    public static final class Builder {
        private TranslatedString title;
        /**
         * The default holds only while setExpansion is never called; an explicit null replaces it.
         */
        private ExpansionState expansion = ExpansionState.EXPANDED;
        private JavaScriptFunction isVisible;
        private final List<DisplayParameter> parameters = new ArrayList<>();

        public Builder setTitle(TranslatedString title) {
            this.title = title;
            return this;
        }

        public Builder setExpansion(ExpansionState expansion) {
            this.expansion = expansion;
            return this;
        }

        /**
         * Binds the JSON key isVisible to this setter explicitly.
         */
        @JsonProperty("isVisible")
        public Builder setIsVisible(JavaScriptFunction isVisible) {
            this.isVisible = isVisible;
            return this;
        }

        public Builder setParameters(List<DisplayParameter> parameters) {
            // Replaces the collected parameters, unlike addParameters, which appends to them; with
            // a null argument the list is already cleared when addAll throws NullPointerException.
            this.parameters.clear();
            this.parameters.addAll(parameters);
            return this;
        }

        public Builder addParameter(DisplayParameter parameter) {
            parameters.add(parameter);
            return this;
        }

        public Builder addParameters(Collection<DisplayParameter> parameters) {
            this.parameters.addAll(parameters);
            return this;
        }

        public Section build() {
            return new Section(this);
        }
    }
}
