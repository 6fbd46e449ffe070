/*
 * Reads six plist XML theme assets, turns each dict's r, g, b and a real values into an #AARRGGBB
 * string keyed by the latest text containing "theme", and shares the resulting color resource
 * lines through an ACTION_SEND chooser. onCreate runs parseAndPrint once, which streams each asset
 * through an XmlPullParser into colorMap, appends the sorted entries to one StringBuilder and
 * clears the map before the next theme.
 */
package com.cg.android.ptracker.utils

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.InputStream
import kotlin.math.ceil

class PListParserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        parseAndPrint()
    }

    private fun parseAndPrint() {
        val themes: Array<String> = arrayOf("Calm", "Glamorous", "IntoTheWorld", "Story", "Sweet", "TheArtist")
        val xmlPullParserFactory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
        val colorMap: MutableMap<String, String> = HashMap<String, String>()

        xmlPullParserFactory.isNamespaceAware = true

        val stringBuilder = StringBuilder()

        for(theme:String in themes) {
            // Asset names follow the theme, e.g. Calm.xml; the finally block closes the stream
            // even if parsing throws.
            val inputStream: InputStream = assets.open(String.format("%s.xml", theme))
            try {

            val parser: XmlPullParser = xmlPullParserFactory.newPullParser()
            parser.setInput(inputStream, null)

            var eventType: Int = parser.eventType
            var key = ""
            var tag = ""
            var value = ""
            // -1.0 marks a component not yet read; if a dict lacks one, ceil(-255.0) gives -255,
            // whose hex "ffffff01" is cut to "ff".
            var alpha = -1.0
            var red = -1.0
            var green = -1.0
            var blue = -1.0

            while(eventType != XmlPullParser.END_DOCUMENT) {
                val name: String? = parser.name

                when(eventType) {
                    XmlPullParser.END_TAG -> {
                        // value holds the last TEXT event, so on </real> it is the number, and
                        // tag, set by the preceding key, picks the component.
                        if (name == "real" && value.isNotEmpty()) {
                            when {
                                tag == "a" -> alpha = value.toDouble()
                                tag == "b" -> blue = value.toDouble()
                                tag == "g" -> green = value.toDouble()
                                tag == "r" -> red = value.toDouble()
                            }
                        } else if(name == "dict") {
                            // Each closing dict stores a color under the current key, and a later
                            // dict under the same key overwrites it; components reset so the next
                            // dict starts unset.
                            colorMap[key] = convertARGBToHex(convertDeciToARGB(alpha), convertDeciToARGB(red), convertDeciToARGB(green), convertDeciToARGB(blue))
                            alpha = -1.0
                            blue = alpha
                            green = alpha
                            red = alpha
                        }
                        else if(name == "key") {
                            // The key's own text becomes the tag, e.g. <key>g</key> routes the
                            // next real into green.
                            tag = value
                        }
                    }
                    XmlPullParser.TEXT -> {
                        // Any text containing "theme", in any case, becomes the map key for the
                        // following colors.
                        if(parser.text.toLowerCase().contains("theme")) {
                            key = parser.text
                        }

                        value = parser.text
                    }
                }

                eventType = parser.next()
            }
            } finally {
                inputStream.close()
            }

            stringBuilder.append("Theme.$theme")
            stringBuilder.appendln()

            // Sorting keeps output stable; theme Calm with key MainTheme yields <color
            // name="calm_maintheme">#...</color>.
            for(key in colorMap.keys.sorted()) {
                stringBuilder.append("<color name=\"" + theme.toLowerCase() + "_" + key.toLowerCase() + "\">" + colorMap[key] + "</color>")
                stringBuilder.appendln()
            }

            // Clearing stops one theme's keys from reappearing under the next.
            colorMap.clear()
        }

        val intent = Intent(Intent.ACTION_SEND)

        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("user@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Theme Colors")

        try {
            intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString())
        }
        catch (e: Exception){}

        // All themes go out as one plain-text body, and the user picks the sending app.
        startActivity(Intent.createChooser(intent, "Send Email"))
    }

    // Scales a 0..1 color component to the 0..255 range
    private fun convertDeciToARGB(deci: Double): Double {
        // For example, 0.5 gives ceil(127.5) = 128.
        return ceil(deci * 255)
    }

    /**
     * Components are joined in alpha, red, green, blue order, giving #AARRGGBB.
     */
    private fun convertARGBToHex(alpha: Double, red: Double, green: Double, blue: Double): String {
        return String.format("#%s%s%s%s",
            convertIntToHexStringOfSizeTwo(alpha.toInt()),
            convertIntToHexStringOfSizeTwo(red.toInt()),
            convertIntToHexStringOfSizeTwo(green.toInt()),
            convertIntToHexStringOfSizeTwo(blue.toInt())
        )
    }

    /**
     * Gives two digits, e.g. 128 becomes "80", 5 becomes "05", and 256 ("100") is cut to "10".
     */
    private fun convertIntToHexStringOfSizeTwo(num: Int): String {
        var result = Integer.toHexString(num)

        return if(result.length > 1) {
            result.substring(0, 2)
        }
        else {
            "0" + result.substring(0, result.length)
        }
    }
}
