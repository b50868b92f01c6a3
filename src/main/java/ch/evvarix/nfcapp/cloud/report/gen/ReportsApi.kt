/*
 * Declares the Retrofit endpoints of the report service. They create a commissioning report or a
 * MID report, fetch one report's body, and list the reports of a sensor. Every call sends sic and
 * nfcid as query parameters.
 */
package ch.evvarix.nfcapp.cloud.report.gen

import ch.evvarix.nfcapp.cloud.report.gen.model.CommissioningData
import ch.evvarix.nfcapp.cloud.report.gen.model.MidTemplateData
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportIdentificationDto
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportType
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ReportsApi {
    @POST("report/v1/reports/commissioning")
    fun createCommissioningReport(@Query("sic") sic: String, @Query("nfcid") nfcid: String, @Body commissioningData: CommissioningData): Call<ResponseBody>

    @POST("report/v1/reports/MID/sensor/{sensorSerial}")
    fun createZalveNix(@Path("sensorSerial") sensorSerial: String, @Query("sic") sic: String, @Query("nfcid") nfcid: String, @Body midTemplateData: MidTemplateData): Call<ReportIdentificationDto>

    /**
     * The reportType path segment comes from toString, which ReportType overrides to return its
     * value, for example MID. A null timeZoneId drops that query parameter.
     */
    @GET("report/v1/reports/{reportType}/{reportId}")
    fun getReport(@Path("reportType") reportType: ReportType, @Path("reportId") reportId: String, @Query("sic") sic: String, @Query("nfcid") nfcid: String, @Query("timeZoneId") timeZoneId: String?): Call<ResponseBody>

    @GET("report/v1/reports")
    fun getReportList(@Query("sic") sic: String, @Query("nfcid") nfcid: String, @Query("sensorSerial") sensorSerial: String): Call<List<ReportIdentificationDto>>

}
