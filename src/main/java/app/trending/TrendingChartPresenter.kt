/*
 * Drives a trending line chart for TrendingActivity in one of two modes. In converter mode a local
 * single-thread scheduler feeds random samples between each graph row's axis limits. Otherwise
 * CyclicConfigUpdater polls the device and calls back onSuccess or onFailure, which push the read
 * values into the UI and the chart. attach must run before initChart, which builds the axis
 * limits, the read, input and output property filters, and the ChartController that start, the
 * callbacks and readConfiguration depend on. captureValue and applyStoredValue save and restore
 * the control parameter's displayed value, and stop ends whichever refresh start began.
 */
package app.trending

import android.annotation.SuppressLint
import app.device.session.CyclicConfigUpdater
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import configuration.DeviceConfiguration2
import dirtyflag.DirtyFlagMode
import ch.evvarix.nfcapp.model.config.impl.ChangeSetCalculator
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.ResolvedTrendingConfiguration
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity
import com.google.common.base.Stopwatch as ElapsedTimer
import ch.ergon.android.util.Logger2
import com.github.mikephil.charting.charts.LineChart
import java.math.BigDecimal
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Helper class for [TrendingActivity] with the chart logic shared by the converter mode and the real device mode.
 */
class TrendingChartPresenter(
    private val cyclicConfigurationUpdater: CyclicConfigUpdater,
    private val changeSetCalculator: ChangeSetCalculator,
    private val unitConverter: UnitConverter,
    private val configFactory: ConfigurationFactory,
): CyclicConfigUpdater.CommandCallback {

    companion object {
        private val logger = Logger2.LogTag(TrendingChartPresenter::class.java)
    }

    /**
     * Set by attach. Most methods read it, so calling them before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: TrendingActivity
    /**
     * Created on the first initChart call. addSamples dereferences it with !!, so a sample
     * arriving before initChart throws.
     */
    private var chartController: ChartController? = null
    /**
     * Used only in converter mode. It holds the fixed-rate task so that start and stop can cancel
     * it.
     */
    private var refreshTask: ScheduledFuture<*>? = null
    private lateinit var readFilter: DevicePropertyFilter
    private lateinit var trendingConfiguration: ResolvedTrendingConfiguration
    /**
     * Built in the same graphDataRows order as graphParameters. addSamples zips the two lists, so
     * index i of each describes the same row.
     */
    private lateinit var graphParameterConfigs: List<GraphSample>
    private lateinit var graphParameters: List<DisplayParameter>
    /**
     * Started by the first sample and never reset here, so x positions keep counting seconds
     * across stop and start.
     */
    private var timeSpan: ElapsedTimer? = null
    /**
     * Stays null when there is no control parameter, in which case applyStoredValue does nothing.
     */
    private var lastValue: Any? = null
    /**
     * Replaced in start after stop has shut it down, because a shut-down executor rejects new
     * tasks.
     */
    private var scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Both filters match nothing until initChart finds a control parameter.
     */
    private var outputFilter: DevicePropertyFilter = DevicePropertyFilter.NO_PROPERTIES
    private var inputFilter: DevicePropertyFilter = DevicePropertyFilter.NO_PROPERTIES

    /**
     * Adds new samples to the chart.
     *
     * @param configuration the configuration from which to get the values.
     *                      If null, random values are generated.
     */
    private fun addSamples(configuration: DeviceConfiguration2?) {
        if (timeSpan == null) {
            timeSpan = ElapsedTimer.createStarted()
        }
        if (configuration != null && logger.isDebugEnabled) {
            logger.debug("Adding samples for %s", configuration.describe())
        }
        // The x value is whole elapsed seconds, truncated: 2.7 s becomes 2. The list holds one y
        // value per graph row.
        chartController!!.updateSamples(timeSpan!!.elapsed(TimeUnit.SECONDS).toInt(), graphParameters.zip(graphParameterConfigs).map {
            when (configuration) {
                // generate random data
                null -> {
                    // This gives a value in [min, max). For example, min 10 and max 20 yield 10
                    // plus 10 times a random fraction below 1.
                    val (min, max) = it.second.min to it.second.max
                    (min + (max - min) * Math.random())
                }
                else -> {
                    (activity.configurationUi.getDisplayValue(it.first) as? Number) ?: 0
                }
            }
        })
    }

    /**
     * Tries three sources in order: the live display value of the limit parameter; then the
     * hardcoded bound converted by changeSetCalculator for the value parameter; and finally 0 with
     * a warning.
     */
    private fun limitValue(limitParameter: DisplayParameter?, valueParameter: DisplayParameter, hardcodedValue: BigDecimal?): Float {
        if (limitParameter != null) {
            val value = (activity.configurationUi.getDisplayValue(limitParameter) as Number?)?.toFloat()
            if (value != null) {
                return value
            }
        }
        return if (hardcodedValue != null) {
            changeSetCalculator.convert(valueParameter, hardcodedValue).toFloat()
        } else {
            logger.warn("Limit value for DisplayParameter %s can not be determined. DisplayParameter specified for limit was not defined or its value was null and minValue or maxValue for value DisplayParameter were not defined.", valueParameter.displayTitle)
            0.0f
        }
    }

    override fun onSuccess(configuration: DeviceConfiguration2) {
        // A property is shown if a graph reads it, or if it is a control input whose current UI
        // value equals the value just read.
        val filter = DevicePropertyFilter {
            readFilter.includes(it) || (inputFilter.includes(it) &&
                    activity.configurationUi.configuration.getValue(it) == configuration.getValue(it))
        }
        activity.configurationUi.showConfiguration(configuration, filter, filter)
        // addSamples reads display values back from the UI, so it runs after showConfiguration has
        // applied the new configuration.
        addSamples(configuration)
    }

    override fun onFailure(exception: java.lang.Exception) {
        activity.onCyclicReadFailed(exception)
    }

    /**
     * Builds a fresh configuration from the initial profile and copies in only the graphed and
     * control-input values, clearing their dirty flags. Null values are skipped. It needs
     * readFilter, so initChart must have run.
     */
    fun readConfiguration() = configFactory.createConfiguration(activity.initialConfiguration.profile, false).apply {
        activity.initialConfiguration.profile.properties.filter {
            readFilter.includes(it) || inputFilter.includes(it)
        }.forEach {
            activity.initialConfiguration.getValue(it)?.also { value -> setValue(it, value, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET) }
        }
    }

    /**
     * Copies strings, parameters and release code modules from the full profile and adds one
     * configuration screen. That screen has a single non-expandable section for the control
     * parameter, or no section when there is no control parameter.
     */
    fun buildUiProfile(deviceProfile: DeviceProfile, fullUiProfile: UiProfile) =
        UiProfile.Builder(deviceProfile).apply {
            setStrings(fullUiProfile.strings)
            val screenBuilder = Screen.Builder()
                .setLayout(Screen.ScreenLayout.CONFIGURATION)
            trendingConfiguration.controlParameter?.let { controlParameter ->
                val section = Section.Builder()
                    .apply {
                        trendingConfiguration.controlSectionName?.let {
                            setTitle(it)
                        }
                    }
                    .setExpansion(Section.ExpansionState.DISABLED)
                    .addParameter(controlParameter)
                    .build()
                screenBuilder.addSection(section)
            }
            addParameters(fullUiProfile.parameters)
            fullUiProfile.releaseCodeModules.forEach { addReleaseCodeModule(it) }
            addScreen(screenBuilder.build())
        }.build()

    fun attach(activity: TrendingActivity, trendingConfiguration: ResolvedTrendingConfiguration) {
        this.activity = activity
        this.trendingConfiguration = trendingConfiguration
    }

    fun initChart(chartView: LineChart) {
        graphParameters = trendingConfiguration.graphDataRows.map {
                // Throws if any graph row lacks a value parameter.
                it.valueParameter!!
            }
        graphParameterConfigs = trendingConfiguration.graphDataRows.map {
                row -> row.valueParameter!!.let {
                var minValue = limitValue(row.axisMinParameter, it, it.minValue)
                val maxValue = limitValue(row.axisMaxParameter, it, it.maxValue).let { maxValue ->
                    if (maxValue <= minValue) {
                        logger.warn("Min value equal or greater than max value for Parameter %s", it.displayTitle)
                        minValue = maxValue
                        maxValue + 1
                    } else maxValue
                }
                GraphSample(
                    label = activity.configurationUi.formatLabel(it),
                    min = minValue,
                    max = maxValue,
                    decimalDigits = it.getDecimalDigits(unitConverter),
                    lastValueFormatted = activity.configurationUi.formatValue(it),
                    interpolated = row.interpolatedLine,
                )
            }
        }
        // Matches every device property that any graphed parameter takes as input.
        readFilter = DevicePropertyFilter {
            graphParameters.any { param -> param.inputDeviceProperties.contains(it) }
        }
        trendingConfiguration.controlParameter?.let { param ->
            inputFilter = DevicePropertyFilter {
                param.inputDeviceProperties.contains(it)
            }
            outputFilter = DevicePropertyFilter {
                param.outputDeviceProperties.contains(it)
            }
        }
        // Built only on the first call. Later calls recompute the lists and filters but keep the
        // existing controller.
        if (chartController == null) {
            chartController = ChartController(
                chartAdapter = ChartAdapter(activity),
                chartView = chartView,
                samples = graphParameterConfigs,
                sampleIntervalSeconds = trendingConfiguration.sampleInterval,
                maxSamples = trendingConfiguration.numberSamplesShownInGraph,
            )
        }
    }

    fun applyStoredValue() {
        lastValue?.also {
            // The !! holds when lastValue came from captureValue, which sets it only when a
            // control parameter exists.
            val param = trendingConfiguration.controlParameter!!
            activity.configurationUi.setDisplayValue(param, it)
        }
    }

    /**
     * Saves the control parameter's current display value. If controlParameterSetValue names an
     * existing enum entry, the display is switched to that entry. An unknown name leaves the
     * display value unchanged.
     */
    fun captureValue() {
        trendingConfiguration.controlParameter?.let { param ->
            // Get current value of control parameter so it can be applied again later
            lastValue = activity.configurationUi.getDisplayValue(param)
            // Set start value if defined
            trendingConfiguration.controlParameterSetValue
                ?.let {
                    param.getEnumValueWithName(it)
                }
                ?.takeIf { it.isPresent }
                ?.let {
                    activity.configurationUi.setDisplayValue(param, it.get())
                }
        }
    }

    @SuppressLint("DiscouragedApi")
    fun start() {
        if (activity.isConverterMode) {
            // cancel(true) interrupts a sample in progress, so restarting never leaves two tasks
            // running.
            refreshTask?.cancel(true)
            if (scheduler.isShutdown) {
                scheduler = Executors.newSingleThreadScheduledExecutor()
            }
            val task = Runnable {
                addSamples(null)
            }
            // An initial delay of 0 draws the first sample immediately. After that, one sample
            // follows every sampleInterval seconds.
            refreshTask = scheduler.scheduleAtFixedRate(task, 0, trendingConfiguration.sampleInterval.toLong(), TimeUnit.SECONDS)
        } else {
            // Stops any running cycle before starting another. Each cycle reads the graphed
            // properties and writes the control outputs from the UI configuration, and the results
            // arrive in onSuccess or onFailure.
            cyclicConfigurationUpdater.stopCyclicUpdate()
            cyclicConfigurationUpdater.startCyclicUpdate(
                configuration = activity.configurationUi.configuration,
                readFilter = readFilter,
                writeFilter = outputFilter,
                writeFrequency = 1,
                scheduleMode = CyclicConfigUpdater.ScheduleMode.AT_FIXED_RATE,
                delayOrPeriod = trendingConfiguration.sampleInterval.toLong(),
                timeUnit = TimeUnit.SECONDS,
                callback = this,
            )
        }
    }

    fun stop() {
        if (activity.isConverterMode) {
            // cancel(false) lets a running sample finish. After shutdown, start has to create a
            // new executor.
            refreshTask?.cancel(false)
            scheduler.shutdown()
        } else {
            cyclicConfigurationUpdater.stopCyclicUpdate()
        }
    }

    fun readWithCallback(callback: CyclicConfigUpdater.CommandCallback) {
        // Writes the control parameter's output properties from the UI configuration and reads the
        // same properties back. The result goes to the given callback, not to this presenter.
        cyclicConfigurationUpdater.writeAndVerifyAsync(
            writeConfiguration = activity.configurationUi.configuration,
            readFilter = outputFilter,
            writeFilter = outputFilter,
            callback = callback,
        )
    }
}
