package ch.evvarix.nfcapp.profile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The physical units device values can be shown in. Each unit knows how to convert to the base unit
 * of its kind (m³, m³/h, Pa, °C, K difference, W, J): base = value × factor + offset.
 * Each constant needs a string resource of the same name (UnitStrings).
 */
public enum Unit {
    // volume, base m³
    M3(Kind.VOLUME, "1"),
    LITER(Kind.VOLUME, "0.001"),
    GALLON(Kind.VOLUME, "0.003785411784"),
    CUBIC_FEET(Kind.VOLUME, "0.028316846592"),
    // flow, base m³/h
    M3_PER_HOUR(Kind.FLOW, "1"),
    CUBIC_FEET_PER_MINUTE(Kind.FLOW, "1.6990107955"),
    LITERS_PER_SECOND(Kind.FLOW, "3.6"),
    M3_PER_MINUTE(Kind.FLOW, "60"),
    M3_PER_SECOND(Kind.FLOW, "3600"),
    GALLONS_PER_MINUTE(Kind.FLOW, "0.2271247068"),
    LITERS_PER_HOUR(Kind.FLOW, "0.001"),
    LITERS_PER_MINUTE(Kind.FLOW, "0.06"),
    // pressure, base Pa
    PASCAL(Kind.PRESSURE, "1"),
    BAR(Kind.PRESSURE, "100000"),
    POUNDS_PER_SQUARE_INCH(Kind.PRESSURE, "6894.757293"),
    INCH_WATER_COLUMN(Kind.PRESSURE, "249.08891"),
    // temperature, base °C
    DEGREE_CELSIUS(Kind.TEMPERATURE, "1"),
    DEGREE_FAHRENHEIT(Kind.TEMPERATURE, "0.5555555556", "-17.7777777778"),
    KELVIN(Kind.TEMPERATURE, "1", "-273.15"),
    // temperature difference, base K
    DIFFERENTIAL_CELSIUS(Kind.TEMPERATURE_DELTA, "1"),
    DIFFERENTIAL_FAHRENHEIT(Kind.TEMPERATURE_DELTA, "0.5555555556"),
    DIFFERENTIAL_KELVIN(Kind.TEMPERATURE_DELTA, "1"),
    // power, base W
    WATT(Kind.POWER, "1"),
    KILOWATT(Kind.POWER, "1000"),
    MEGAWATT(Kind.POWER, "1000000"),
    TON(Kind.POWER, "3516.852842"),
    BRITISH_THERMAL_UNIT_PER_HOUR(Kind.POWER, "0.2930710702"),
    KILO_BRITISH_THERMAL_UNIT_PER_HOUR(Kind.POWER, "293.0710702"),
    // energy, base J
    JOULE(Kind.ENERGY, "1"),
    KILOJOULE(Kind.ENERGY, "1000"),
    MEGAJOULE(Kind.ENERGY, "1000000"),
    GIGAJOULE(Kind.ENERGY, "1000000000"),
    WATT_HOUR(Kind.ENERGY, "3600"),
    KILOWATT_HOUR(Kind.ENERGY, "3600000"),
    MEGAWATT_HOUR(Kind.ENERGY, "3600000000"),
    TON_HOUR(Kind.ENERGY, "12660670.23"),
    BRITISH_THERMAL_UNIT(Kind.ENERGY, "1055.05585"),
    KILO_BRITISH_THERMAL_UNIT(Kind.ENERGY, "1055055.85"),
    // without conversion
    PERCENT(Kind.NONE, "1"),
    SECOND(Kind.NONE, "1");

    /** What a unit measures; only units of one kind convert into each other. */
    enum Kind { VOLUME, FLOW, PRESSURE, TEMPERATURE, TEMPERATURE_DELTA, POWER, ENERGY, NONE }

    /**
     * The unit groups a user picks a unit for (settings). The first unit of each is the default.
     */
    public enum Category {
        VOLUME(M3, LITER, GALLON, CUBIC_FEET),
        AIR_FLOW(M3_PER_HOUR, CUBIC_FEET_PER_MINUTE, LITERS_PER_SECOND),
        WATER_FLOW(M3_PER_HOUR, CUBIC_FEET_PER_MINUTE, LITERS_PER_SECOND, M3_PER_MINUTE, M3_PER_SECOND,
                GALLONS_PER_MINUTE, LITERS_PER_HOUR, LITERS_PER_MINUTE),
        PRESSURE(PASCAL, BAR, POUNDS_PER_SQUARE_INCH, INCH_WATER_COLUMN),
        TEMPERATURE(DEGREE_CELSIUS, DEGREE_FAHRENHEIT, KELVIN),
        TEMPERATURE_DELTA(DIFFERENTIAL_KELVIN, DIFFERENTIAL_CELSIUS, DIFFERENTIAL_FAHRENHEIT),
        POWER(WATT, KILOWATT, MEGAWATT, TON, BRITISH_THERMAL_UNIT_PER_HOUR, KILO_BRITISH_THERMAL_UNIT_PER_HOUR),
        ENERGY(JOULE, KILOJOULE, MEGAJOULE, GIGAJOULE, WATT_HOUR, KILOWATT_HOUR, MEGAWATT_HOUR, TON_HOUR,
                BRITISH_THERMAL_UNIT, KILO_BRITISH_THERMAL_UNIT);

        private final List<Unit> units;

        Category(Unit... units) {
            this.units = Collections.unmodifiableList(Arrays.asList(units));
        }

        public List<Unit> getUnits() {
            return units;
        }

        public boolean contains(Unit unit) {
            return units.contains(unit);
        }
    }

    private final Kind kind;
    private final java.math.BigDecimal factor;
    private final java.math.BigDecimal offset;

    Unit(Kind kind, String factor) {
        this(kind, factor, "0");
    }

    Unit(Kind kind, String factor, String offset) {
        this.kind = kind;
        this.factor = new java.math.BigDecimal(factor);
        this.offset = new java.math.BigDecimal(offset);
    }

    /**
     * The first category listing this unit, or null for units without a category (PERCENT, SECOND).
     */
    public Category getCategory() {
        for (Category category : Category.values()) {
            if (category.contains(this)) {
                return category;
            }
        }
        return null;
    }

    public boolean isConvertibleTo(Unit other) {
        return other == this || (kind != Kind.NONE && kind == other.kind);
    }

    /**
     * Converts a value in this unit to the given unit of the same kind.
     */
    public java.math.BigDecimal convert(java.math.BigDecimal value, Unit target) {
        if (target == this) {
            return value;
        }
        if (!isConvertibleTo(target)) {
            throw new IllegalArgumentException("cannot convert " + this + " to " + target);
        }
        java.math.BigDecimal base = value.multiply(factor).add(offset);
        return base.subtract(target.offset).divide(target.factor, java.math.MathContext.DECIMAL64);
    }
}
