/*
 * Holds the API version, platform details, a unique id, API credentials and user account fields;
 * every field can be changed and starts as zero or empty text.
 */
package com.cg.android.ptracker.model2

class CommunityModel {
    var apiVersion: Int = 0
    var platformName: String = ""
    var platformVersion: String = ""
    var uniqueId: String = ""
    var apiAccessToken: String = ""
    var apiClientId: String = ""
    var secret: String = ""
    var userName: String = ""
    var passwordMD5: String = ""
    var email: String = ""
    var password: String = ""
    var userid: String = ""


}
