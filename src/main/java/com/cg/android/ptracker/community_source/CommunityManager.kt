/*
 * Talks to a forum web API over HTTP on behalf of a CommunityModel. An init call built from
 * COMMUNITY_DATA_URL fills the model with an access token, client id, API version and secret.
 * Signup and login then build a query string, sign it with an MD5 of that query plus the token,
 * client id, secret and API_KEY, and send it as a GET. Replies are reduced from JSON to a success
 * flag and a message. A successful login also stores the returned user id and password in the
 * model and in both the JVM and WebView cookie stores. getCommunityModelData therefore has to run
 * before the signed calls, which read the fields it sets.
 */
package com.cg.android.ptracker.community_source

import android.util.Log

import com.cg.android.ptracker.model2.CommunityModel
import com.cg.android.ptracker.utils.SLUtils

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds only constants, so the state shared between calls lives in the CommunityModel passed in
 * and in the process-wide cookie stores.
 */
object CommunityManager {
    private const val CONTENT_TYPE: String = "Content-Type"
    private const val CONTENT_TYPE_VALUE: String = "application/json"
    private const val FORUM_URL: String = "http://www.forum-host.example/forums/"

    /**
     * System property holding the forum's base URL (a test points it at a stand-in on this
     * machine); FORUM_URL when it is not set.
     */
    const val URL_PROPERTY = "ptracker.forumUrl"

    /**
     * The property is read on every call, so changing it at runtime redirects all later requests
     * and the cookie host set after login.
     */
    fun forumUrl(): String = System.getProperty(URL_PROPERTY, FORUM_URL)
    private const val CLIENT_NAME: String = "iOS"
    private const val CLIENT_VERSION: String = "1"
    private const val API_KEY: String = "API_KEY_PLACEHOLDER"
    /**
     * Arguments fill in this order: base URL, client version, unique id, platform version,
     * platform name, client name. The values are inserted without percent-encoding.
     */
    private const val COMMUNITY_DATA_URL: String = "%s/api.php?api_m=api_init&clientversion=%s&uniqueid=%s&platformversion=%s&platformname=%s&clientname=%s"
    private const val API_LOGIN_STRING: String = "api_m=user.login&md5password=%s&username=%s"
    /**
     * Joins five parts with no separator: the request query, access token, client id, secret and
     * API_KEY. For example, "a=1", "T", "C", "S", "K" gives "a=1TCSK", whose MD5 becomes api_sig.
     */
    private const val STRING_TO_ENCODE: String = "%s%s%s%s%s"
    /**
     * Placeholders are base URL, signature, access token as api_s, client id as api_c, and the
     * query itself, appended unchanged as the same text that went into the signature.
     */
    private const val FORUM_CALL_URL: String = "%s/api.php?api_sig=%s&api_s=%s&api_c=%s&%s"
    private const val API_SIGNUP_STRING: String = "agree=1&api_m=Vb4_register.addmember&email=%s&emailconfirm=%s&password_md5=%s&passwordconfirm_md5=%s&username=%s"
    private const val API_SIGNUP_STRING_2: String = "api_m=user.save&password=%s&username=%s"

    /**
     * Email and user name are percent-encoded, while the password hash is inserted raw into both
     * the password and confirmation fields.
     */
    fun processSignup(communityModel: CommunityModel): Pair<Boolean, String> {
        val signupString: String = // signup data
            String.format(
                API_SIGNUP_STRING,
                SLUtils.percentEncodeStringForUrl(communityModel.email),
                SLUtils.percentEncodeStringForUrl(communityModel.email),
                communityModel.passwordMD5,
                communityModel.passwordMD5,
                SLUtils.percentEncodeStringForUrl(communityModel.userName)
            )

        //  md5 for url
        val stringToEncode = String.format(
            STRING_TO_ENCODE,
            signupString,
            communityModel.apiAccessToken,
            communityModel.apiClientId,
            communityModel.secret,
            API_KEY
        )
        val md5 = SLUtils.generateMD5(stringToEncode)

        //  url for the get request
        val callUrl = String.format(
            FORUM_CALL_URL,
            forumUrl(),
            md5,
            communityModel.apiAccessToken,
            communityModel.apiClientId,
            signupString
        )

        // The response is an empty string on any network failure or non-200 status, and the parser
        // turns that into (false, "").
        val response = performGetRequest(callUrl)
        Log.d("response:", response)
        return parseForSuccessfulSignup(response, communityModel)
    }

    /**
     * Builds the same signed GET as buildLoginUrl but also performs it. A failed login returns
     * (false, "") with no message from the server.
     */
    fun processLogin(communityModel: CommunityModel): Pair<Boolean, String> {
        //  login query string
        val loginPostString = String.format(
            API_LOGIN_STRING, communityModel.passwordMD5, SLUtils.percentEncodeStringForUrl(communityModel.userName)
        )
        //  md5 for url
        val stringToEncode = String.format(
            STRING_TO_ENCODE,
            loginPostString,
            communityModel.apiAccessToken,
            communityModel.apiClientId,
            communityModel.secret,
            API_KEY
        )
        val md5 = SLUtils.generateMD5(stringToEncode)

        //  url for the get request
        val callUrl = String.format(
            FORUM_CALL_URL,
            forumUrl(),
            md5,
            communityModel.apiAccessToken,
            communityModel.apiClientId,
            loginPostString
        )
        val response = performGetRequest(callUrl)
        return parseForSuccessfulLogin(response, communityModel)
    }

    /**
     * Returns the signed login URL without sending it. The signature depends on the model's
     * current token, client id and secret, so the URL must be rebuilt after getCommunityModelData
     * refreshes them.
     */
    fun buildLoginUrl(communityModel: CommunityModel) : String {
//  login query string
        val loginPostString = String.format(
            API_LOGIN_STRING, communityModel.passwordMD5, SLUtils.percentEncodeStringForUrl(communityModel.userName)
        )
        //  md5 for url
        val stringToEncode = String.format(
            STRING_TO_ENCODE,
            loginPostString,
            communityModel.apiAccessToken,
            communityModel.apiClientId,
            communityModel.secret,
            API_KEY
        )
        val md5 = SLUtils.generateMD5(stringToEncode)

        //  signed login url
        val callUrl = String.format(
            FORUM_CALL_URL,
            forumUrl(),
            md5,
            communityModel.apiAccessToken,
            communityModel.apiClientId,
            loginPostString
        )
        return callUrl
    }

    // ------------------
    // calls for working |
    // ------------------

    fun getCommunityModelData(communityModel: CommunityModel) {
        val url = String.format(
            COMMUNITY_DATA_URL,
            forumUrl(),
            CLIENT_VERSION,
            communityModel.uniqueId,
            communityModel.platformVersion,
            communityModel.platformName,
            CLIENT_NAME
        )
        // If the request or parsing fails, the model keeps its previous values and the caller gets
        // no signal.
        parseForCommunityData(performGetRequest(url), communityModel)
    }

    fun buildApiSignatureUrl(communityModel: CommunityModel): String {
        // Produces the same unsigned init URL that getCommunityModelData requests, leaving the
        // request to the caller.
        val url = String.format(
            COMMUNITY_DATA_URL,
            forumUrl(),
            CLIENT_VERSION,
            communityModel.uniqueId,
            communityModel.platformVersion,
            communityModel.platformName,
            CLIENT_NAME
        )
        return url
    }

    /* utility methods */

    private fun performGetRequest(url: String): String {
        // The body is accumulated line by line with line breaks dropped. It stays empty for
        // non-200 statuses and for any exception, which is printed rather than thrown, so an error
        // and an empty body look the same to callers.
        var response = ""
        var conn: HttpURLConnection? = null

        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.doInput = true

            conn.connect()

            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(conn.inputStream))
                var line: String? = reader.readLine()
                while (line != null) {
                    response += line
                    line = reader.readLine()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            if (conn != null) {
                conn.disconnect()
            }
        }
        return response
    }

    /**
     * Writes the body as UTF-8 JSON, then reads the normal stream for 200 or the error stream
     * otherwise. Any exception, including one from reading the error stream, yields an empty
     * string.
     */
    private fun performPostRequest(url: String, body: String): String {
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_VALUE)
            conn.doOutput = true
            conn.doInput = true

            val outs = BufferedOutputStream(conn.outputStream)

            val writer = BufferedWriter(OutputStreamWriter(outs, "UTF-8"))
            writer.write(body)
            writer.flush()
            writer.close()

            outs.close()
            conn.connect()
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                processStream(conn.inputStream)
            } else {
                processStream(conn.errorStream)
            }
        } catch (e: java.lang.Exception) {
            ""
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Expects a top-level object with string apiaccesstoken, apiclientid and secret and an integer
     * apiversion. Fields are assigned in order, so a reply lacking secret still updates the first
     * three before the exception is swallowed.
     */
    private fun parseForCommunityData(jsonString: String, communityModel: CommunityModel) {
        try {
            val jsonObject = JSONObject(jsonString)
            communityModel.apiAccessToken = jsonObject.getString("apiaccesstoken")
            communityModel.apiClientId = jsonObject.getString("apiclientid")
            communityModel.apiVersion = jsonObject.getInt("apiversion")
            communityModel.secret = jsonObject.getString("secret")
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Success means the first entry of response.errormessage contains "registration" or
     * "complete". Any other text is returned as the failure message.
     */
    private fun parseForSuccessfulSignup(
        jsonString: String,
        communityModel: CommunityModel
    ): Pair<Boolean, String> {
        var message = ""

        try {
            val mainObject = JSONObject(jsonString)
            val dataObject = mainObject.getJSONObject("response")
            val messageArray: JSONArray = dataObject.getJSONArray("errormessage")
            // A non-string first entry gives an empty message. An empty array throws and falls
            // into the catch below.
            message = messageArray[0] as? String ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            // When errormessage is a plain string rather than an array, it becomes the failure
            // message. A missing response or field gives "".
            message = runCatching {
                JSONObject(jsonString).getJSONObject("response").getString("errormessage")
            }.getOrDefault("")
            return Pair(false, message)
        }

        try {
            // The pattern is unanchored, so a message such as "registration_complete" yields
            // (true, ""), while "user_exists" yields (false, "user_exists").
            val fileLogString =
                if (Regex("registration|complete").containsMatchIn(message)) Pair(
                    true,
                    ""
                ) else Pair(
                    false,
                    message
                )
            if (message.isEmpty()) {
                message =
                    JSONObject(jsonString).getJSONObject("response").getString("errormessage")
            }
            return fileLogString
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (message.isEmpty()) {
            message = JSONObject(jsonString).getJSONObject("response").getString("errormessage")
        }
        return Pair(false, message)
    }

    /**
     * A reply counts as success only if it has both userid and password strings. Since userid is
     * stored first, a reply missing only password still updates communityModel.userid before
     * returning (false, "").
     */
    private fun parseForSuccessfulLogin(jsonString: String, communityModel: CommunityModel): Pair<Boolean, String> {
        try {
            val jsonObject = JSONObject(jsonString)
            val userId = jsonObject.getString("userid")
            communityModel.userid = userId
            val password = jsonObject.getString("password")
            communityModel.password = password
            setupCookiesOnSuccessfulLogin(userId, password)
            return Pair(
                true, ""
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(
            false, ""
        )
    }

    /**
     * Sets userid and password as version 0 cookies for the forum host at path "/". They go to the
     * JVM default CookieManager, which HttpURLConnection uses, and to Android's WebView
     * CookieManager.
     */
    private fun setupCookiesOnSuccessfulLogin(userId: String, passwordMD5: String) {
        // The cast yields null when no default handler is installed or it is another CookieHandler
        // type; the ?. calls then skip the JVM store.
        val cookieManager : CookieManager? = CookieHandler.getDefault() as? CookieManager
        // Resolving "/" drops any path from the base URL, so the cookies are keyed to the host
        // root.
        val forumUri = URI.create(forumUrl()).resolve("/")
        val cookie1 = HttpCookie("userid", userId)
        cookie1.domain = forumUri.host
        cookie1.path = "/"
        cookie1.version = 0
        cookieManager?.cookieStore?.add(forumUri, cookie1)
        val cookieManagerAndroid = android.webkit.CookieManager.getInstance()
        // For version 0, HttpCookie.toString gives just "name=value", so the domain and path set
        // above apply only to the JVM store; the WebView scopes the cookie by the URL given here.
        cookieManagerAndroid.setCookie(forumUri.toString(), cookie1.toString())

        val cookie2 = HttpCookie("password", passwordMD5)
        cookie2.domain = forumUri.host
        cookie2.path = "/"
        cookie2.version = 0
        cookieManager?.cookieStore?.add(forumUri, cookie2)
        cookieManagerAndroid.setCookie(forumUri.toString(), cookie2.toString())

        // Flushing writes the WebView cookies to persistent storage now instead of waiting for its
        // own sync.
        cookieManagerAndroid.flush()
    }

    /**
     * Lines are joined without separators, and decoding uses the platform default charset because
     * InputStreamReader is built without one.
     */
    private fun processStream(inputStream: InputStream): String {
        var data = ""
        val reader = BufferedReader(InputStreamReader(inputStream))

        var line: String? = reader.readLine()
        while (line != null) {
            data += line
            line = reader.readLine()
        }
        return data
    }
}
