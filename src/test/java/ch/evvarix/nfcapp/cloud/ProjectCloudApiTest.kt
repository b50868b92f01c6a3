/*
 * Checks how ProjectCloudApi signs in and keeps its access token usable, with a CloudTestSetup
 * holding one project that each test builds fresh and stops afterwards. After login, the stored
 * user's token must travel as a Bearer header on both the user lookup and the project list. Once
 * the server expires tokens, the next project list must cause exactly one refresh_token grant and
 * a second project request with a different header.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.PASSWORD
import ch.evvarix.nfcapp.cloud.CloudTestSetup.Companion.USER
import correlation.CorrelationId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in and token renewal of ProjectCloudApi against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProjectCloudApiTest {
    /**
     * Rebuilt before every test and stopped after it, so no two tests share a setup.
     */
    private lateinit var cloud: CloudTestSetup

    @Before
    fun setUp() {
        cloud = CloudTestSetup()
        // The second test expects the project list to hold exactly the id P1 after this call.
        cloud.addProject()
    }

    @After
    fun tearDown() {
        cloud.stop()
    }

    @Test
    fun signInStoresTheUserAndItsTokenReachesTheNextRequest() {
        cloud.projectCloudApi.login(USER, PASSWORD, CorrelationId())
        cloud.projectCloudApi.listProjects(CorrelationId())

        // Exactly one token request, a password grant: listing projects with a fresh token needs
        // no refresh.
        assertEquals(listOf("password"), cloud.server.tokenRequests().map { it["grant_type"] })
        val user = cloud.userStore.currentUser!!
        assertEquals("user-1", user.id)
        val bearer = "Bearer " + user.accessToken
        val requests = cloud.server.requests()
        // single fails unless each path was requested exactly once, so a repeated user lookup or
        // project call also fails here.
        assertEquals(bearer, requests.single { it.path == "/api/v3/user" }.header("Authorization"))
        assertEquals(bearer, requests.single { it.path == "/vavap/api/v1/projects" }.header("Authorization"))
    }

    @Test
    fun aRejectedTokenIsRenewedOnceAndTheRequestRetried() {
        cloud.projectCloudApi.login(USER, PASSWORD, CorrelationId())
        // From here the server refuses the token issued at sign-in, so the next API call is
        // rejected first.
        cloud.server.expireAccessTokens()

        val projects = cloud.projectCloudApi.listProjects(CorrelationId())

        assertEquals(listOf("P1"), projects!!.map { it.id })
        assertEquals(listOf("password", "refresh_token"), cloud.server.tokenRequests().map { it["grant_type"] })
        val calls = cloud.server.requests().filter { it.path == "/vavap/api/v1/projects" }
        // One refused call with the old token and one retry with the renewed token; a third call
        // would mean the retry repeated.
        assertEquals(2, calls.size)
        assertNotEquals(calls[0].header("Authorization"), calls[1].header("Authorization"))
    }
}
