// Stand-in for the JSON collations that Couchbase Lite 1.x's native SQLite library registers
// (JSON, JSON_ASCII, JSON_RAW), implemented in Java for sqlite-jdbc from the CouchDB view
// collation rules; map keys and query keys reach them as JSON text.
package com.couchbase.lite.android;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import org.sqlite.Collation;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.Collator;

final class JsonCollation extends Collation {

    enum Mode {
        /** CouchDB default: null, false, true, numbers, strings (Unicode collation), arrays, objects. */
        UNICODE,
        /** As UNICODE, but strings compare by code point. */
        ASCII,
        /** CouchDB raw: numbers, false, null, true, objects, arrays, strings (by code point). */
        RAW
    }

    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    private final Mode mode;
    private final Collator collator;

    JsonCollation(Mode mode) {
        this.mode = mode;
        if (mode == Mode.UNICODE) {
            // The same collator as the core's own SQLiteJsonCollator.compareStringsUnicode.
            collator = Collator.getInstance();
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        } else {
            collator = null;
        }
    }

    static void register(Connection connection) throws SQLException {
        Collation.create(connection, "JSON", new JsonCollation(Mode.UNICODE));
        Collation.create(connection, "JSON_ASCII", new JsonCollation(Mode.ASCII));
        Collation.create(connection, "JSON_RAW", new JsonCollation(Mode.RAW));
    }

    @Override
    protected int xCompare(String json1, String json2) {
        return compare(json1, json2);
    }

    /** Compares two JSON texts; text that is not JSON compares by code point. */
    int compare(String json1, String json2) {
        try (JsonParser parser1 = JSON_FACTORY.createParser(json1);
             JsonParser parser2 = JSON_FACTORY.createParser(json2)) {
            return Integer.signum(
                    compareValues(parser1, parser1.nextToken(), parser2, parser2.nextToken()));
        } catch (IOException | RuntimeException e) {
            return compareCodePoints(json1, json2);
        }
    }

    private int compareValues(JsonParser parser1, JsonToken token1,
                              JsonParser parser2, JsonToken token2) throws IOException {
        int rank1 = rank(token1);
        int rank2 = rank(token2);
        if (rank1 != rank2) {
            return rank1 < rank2 ? -1 : 1;
        }
        switch (token1) {
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                return compareNumbers(parser1, parser2);
            case VALUE_STRING:
                return compareStrings(parser1.getText(), parser2.getText());
            case START_ARRAY:
                while (true) {
                    JsonToken next1 = parser1.nextToken();
                    JsonToken next2 = parser2.nextToken();
                    int ended = compareEnds(next1 == JsonToken.END_ARRAY,
                            next2 == JsonToken.END_ARRAY);
                    if (ended != Integer.MAX_VALUE) {
                        return ended;
                    }
                    int result = compareValues(parser1, next1, parser2, next2);
                    if (result != 0) {
                        return result;
                    }
                }
            case START_OBJECT:
                // Member by member in the order written: name first, then value.
                while (true) {
                    JsonToken next1 = parser1.nextToken();
                    JsonToken next2 = parser2.nextToken();
                    int ended = compareEnds(next1 == JsonToken.END_OBJECT,
                            next2 == JsonToken.END_OBJECT);
                    if (ended != Integer.MAX_VALUE) {
                        return ended;
                    }
                    int result = compareStrings(parser1.getText(), parser2.getText());
                    if (result != 0) {
                        return result;
                    }
                    result = compareValues(parser1, parser1.nextToken(),
                            parser2, parser2.nextToken());
                    if (result != 0) {
                        return result;
                    }
                }
            default:
                // null, true and false are equal to themselves; the rank told them apart.
                return 0;
        }
    }

    /** For the end of two arrays or objects: the one that ended first is smaller. */
    private static int compareEnds(boolean ended1, boolean ended2) {
        if (ended1 && ended2) {
            return 0;
        }
        if (ended1) {
            return -1;
        }
        if (ended2) {
            return 1;
        }
        return Integer.MAX_VALUE;
    }

    private int rank(JsonToken token) throws IOException {
        if (token == null) {
            throw new IOException("Truncated JSON");
        }
        boolean raw = mode == Mode.RAW;
        switch (token) {
            case VALUE_NULL:
                return raw ? 3 : 1;
            case VALUE_FALSE:
                return 2;
            case VALUE_TRUE:
                return raw ? 4 : 3;
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                return raw ? 1 : 4;
            case VALUE_STRING:
                return raw ? 7 : 5;
            case START_ARRAY:
                return 6;
            case START_OBJECT:
                return raw ? 5 : 7;
            default:
                throw new IOException("Unexpected JSON token " + token);
        }
    }

    private static int compareNumbers(JsonParser parser1, JsonParser parser2) throws IOException {
        if (isIntegral(parser1) && isIntegral(parser2)) {
            return Long.compare(parser1.getLongValue(), parser2.getLongValue());
        }
        double number1 = parser1.getDoubleValue();
        double number2 = parser2.getDoubleValue();
        return number1 < number2 ? -1 : (number1 > number2 ? 1 : 0);
    }

    private static boolean isIntegral(JsonParser parser) throws IOException {
        JsonParser.NumberType type = parser.getNumberType();
        return type == JsonParser.NumberType.INT || type == JsonParser.NumberType.LONG;
    }

    private int compareStrings(String string1, String string2) {
        if (collator != null) {
            int result = collator.compare(string1, string2);
            if (result != 0) {
                return result;
            }
        }
        return compareCodePoints(string1, string2);
    }

    /** Orders strings by Unicode code point, which is also the byte order of their UTF-8. */
    static int compareCodePoints(String string1, String string2) {
        int i1 = 0;
        int i2 = 0;
        while (i1 < string1.length() && i2 < string2.length()) {
            int c1 = string1.codePointAt(i1);
            int c2 = string2.codePointAt(i2);
            if (c1 != c2) {
                return c1 < c2 ? -1 : 1;
            }
            i1 += Character.charCount(c1);
            i2 += Character.charCount(c2);
        }
        // At least one is used up; the other, if any of it is left, is the greater.
        return Integer.compare(string1.length() - i1, string2.length() - i2);
    }
}
