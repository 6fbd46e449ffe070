/*
 * Runs community login, login-URL building and signup away from the calling thread by handing each
 * job to the background executor from DefaultExecutorSupplier. Each job fills a fresh
 * CommunityModel with the user name, the result of SLUtils.generateMD5 on the password and fixed
 * platform fields. It then calls CommunityManager.getCommunityModelData on that model and runs
 * CommunityManager's login or signup. The Boolean half of the returned pair picks the success or
 * error callback, which is called from inside the submitted task. One lazily created instance is
 * shared through the companion object.
 */
package com.cg.android.ptracker.community_source

import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.model2.CommunityModel
import com.cg.android.ptracker.utils.SLUtils

class CommunitySource private constructor() {

    companion object {

        private var ourInstance: CommunitySource? = null

        /**
         * Creates the instance on first access and returns that same one afterwards.
         */
        val instance: CommunitySource
            get() {
                if (ourInstance == null) {
                    ourInstance = CommunitySource()
                }
                return ourInstance!!
            }
    }


    interface CommunityNetworkListener {
        fun onSuccess()
        fun onError(errorMsg: String)
    }

    interface CommunityLoginUrlListener {
        fun onSuccess(loginUrl: String, communityModel: CommunityModel)
        fun onError()
    }


    /**
     * A null listener still runs the whole login; its outcome is then dropped.
     */
    fun login(userName: String, password: String, communityNetworkListener: CommunityNetworkListener?) {
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute {

            val communityModel = CommunityModel().apply {
                this.userName = userName

                passwordMD5 = SLUtils.generateMD5(password)
                uniqueId = "test"
                platformVersion = "test"
                platformName = "test"
            }

            CommunityManager.getCommunityModelData(communityModel)

            val successBoolean = CommunityManager.processLogin(communityModel)

            processSuccessOrFail(successBoolean, communityNetworkListener)
        }
    }


    fun buildLoginUrl(userName: String, password: String, communityLoginUrlListener: CommunityLoginUrlListener?) {
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute {

            val communityModel = CommunityModel().apply {

                this.userName = userName
                passwordMD5 = SLUtils.generateMD5(password)
                uniqueId = "test"
                platformVersion = "test"
                platformName = "test"
            }

            CommunityManager.getCommunityModelData(communityModel)
            val successBoolean = CommunityManager.processLogin(communityModel)
            // Only the Boolean of the login pair is read here, so onError gets no message, and the
            // URL is built from the model after processLogin has run on it.
            if (successBoolean.first) {
                communityLoginUrlListener?.onSuccess(CommunityManager.buildLoginUrl(communityModel), communityModel)
            } else {
                communityLoginUrlListener?.onError()
            }
        }
    }


    fun signup(userName: String, password: String, email: String,communityNetworkListener: CommunityNetworkListener?) {
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute {

            val communityModel = CommunityModel().apply {

                this.userName = userName

                passwordMD5 = SLUtils.generateMD5(password)
                this.email = email
                uniqueId = "test"
                platformVersion = "test"
                platformName = "test"
            }

            CommunityManager.getCommunityModelData(communityModel)

            val successBoolean = CommunityManager.processSignup(communityModel)

            processSuccessOrFail(successBoolean, communityNetworkListener)
        }
    }



    /**
     * Passes the String half of the pair to onError only when the Boolean is false; with a null
     * listener nothing is called.
     */
    private fun processSuccessOrFail(successBoolean: Pair<Boolean, String>, communityNetworkListener: CommunityNetworkListener?) {

        if (communityNetworkListener != null) {

            if (successBoolean.first) {
                communityNetworkListener.onSuccess()
            } else {
                communityNetworkListener.onError(successBoolean.second)
            }
        }

    }

}
