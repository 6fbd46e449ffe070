/*
 * Downloads an HTML page in the background, scrapes up to seven app entries from it, then fetches
 * each entry's icon and hands the list to a listener. execute starts a RetrieveDataTask. Its
 * doInBackground returns the page text, and onPostExecute parses that text and then queues icon
 * loading on a lightweight executor. The listener is told onFailAppListRetrieval if parsing
 * throws; otherwise it gets onSuccessAppListRetrieval once icon loading has finished.
 */
package com.cg.android.ptracker.tasks

import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import com.cg.android.ptracker.app_list.AppListTaskListener
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.model2.SettingsAppRecyclerItem
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class RetrieveAppListTask {
    companion object {
        fun execute(url: String, listener: AppListTaskListener) {
            RetrieveDataTask(listener).execute(url)
        }
    }

    private class RetrieveDataTask(var listener: AppListTaskListener) :
        AsyncTask<String, String, String>() {
        /**
         * Lines are joined with no separator, so the result has no newlines. On a bad URL or an
         * I/O error the exception is printed and an empty string is returned. onPostExecute treats
         * that as a page with no apps and reports success with an empty list.
         */
        override fun doInBackground(vararg params: String?): String {
            var response_string: String = ""

            // define everything
            var connection: HttpURLConnection? = null

            var reader: BufferedReader? = null

            try {
                val url = URL(params[0])

                connection = url.openConnection() as HttpURLConnection
                connection.connect()

                val iStream = connection.inputStream

                reader = BufferedReader(InputStreamReader(iStream))

                val buffer = StringBuffer()

                reader.readLines().forEach { line ->
                    buffer.append(line)
                }

                response_string = buffer.toString()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Disconnect and close run on every path, including after an exception; the reader
                // is still null if the failure came before it was built.
                connection?.disconnect()

                try {
                    reader?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return response_string
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            var response = result

            var appList: ArrayList<SettingsAppRecyclerItem> = arrayListOf()
            var distinctAppList: ArrayList<SettingsAppRecyclerItem> = arrayListOf()

            // Only the immediately previous package is remembered. Consecutive links to the same
            // app count once, but a repeat further down the page is added again.
            var previousId = ""

            // Collect seven distinct apps from the store page
            var i = 0
            // i counts only accepted apps, so the loop ends after seven distinct entries or when
            // no further details link remains.
            while (i < 7) {
                try {
                    val index = response.indexOf("a href=\"/store/apps/details?id=com")
                    if (index != -1) {

                        // The image URL comes from the last img data-src before the link, while
                        // the package and title come from the text after it.
                        val firstHalf = response.substring(0, index)
                        val secondHalf = response.substring(index)

                        val image_start =
                            firstHalf.lastIndexOf("img data-src=\"") + "img data-src=\"".length
                        val image_substring = firstHalf.substring(image_start)
                        val image_url = image_substring.substring(0, image_substring.indexOf('"'))

                        // The first "com" in secondHalf is the one inside the matched link, so for
                        // a link ending id=com.example.app" the package name is com.example.app.
                        val packageSubstring = secondHalf.substring(secondHalf.indexOf("com"))
                        val packageName = packageSubstring.substring(0, packageSubstring.indexOf('"'))

                        val slicer = "title=\""
                        val title_start = secondHalf.indexOf(slicer) + slicer.length
                        val title_substring = secondHalf.substring(title_start)
                        val title = title_substring.substring(0, title_substring.indexOf('"'))

                        // 34 is the length of the searched link prefix, so the next indexOf finds
                        // the following link instead of the same one.
                        response = secondHalf.substring(34)

                        if (!previousId.equals(packageName, true)) {
                            appList.add(SettingsAppRecyclerItem(packageName, title, image_url))
                            i++
                            Log.d("applist", "imageUrl:$image_url\npackageName:$packageName\ntitle:$title")
                            previousId = packageName
                        }
                    } else {
                        break
                    }
                } catch (e: Exception) {
                    // Any parse exception aborts the whole list and returns without the success
                    // callback. One example is substring getting -1 when a closing quote is
                    // missing.
                    listener.onFailAppListRetrieval()
                    e.printStackTrace()
                    return
                }
            }

            // Icon downloads and the success callback both run inside this runnable on the
            // supplied executor, not directly in onPostExecute. The callback fires only after
            // every icon has been attempted.
            loadAppListInBackground(Runnable {
                loadAppImage(appList)
                listener.onSuccessAppListRetrieval(appList)

            })
        }

        /**
         * Sets bitmap on each item in place. An item whose URL is malformed, whose download fails,
         * or that runs out of memory keeps its previous bitmap, and the loop moves on.
         */
        fun loadAppImage(list: List<SettingsAppRecyclerItem>) {
            for (app in list) {
                try {
                    val url: URL = URL(app.imageUrl)
                    val bitMap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }

                    app.bitmap = bitMap

                } catch (e: OutOfMemoryError) {

                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        private fun loadAppListInBackground(runnable: Runnable) {
            val executorService =
                DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()

            executorService.execute(runnable)
        }

    }
}
