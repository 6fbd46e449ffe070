// Stand-in for the REVID collation that Couchbase Lite 1.x's native SQLite library registers,
// implemented in Java for sqlite-jdbc: revision ids "<generation>-<suffix>" order by generation
// number, then by suffix; ids not of that form order by code point.
package com.couchbase.lite.android;

import org.sqlite.Collation;

import java.sql.Connection;
import java.sql.SQLException;

final class RevIdCollation extends Collation {

    static void register(Connection connection) throws SQLException {
        Collation.create(connection, "REVID", new RevIdCollation());
    }

    @Override
    protected int xCompare(String revId1, String revId2) {
        return compareRevIds(revId1, revId2);
    }

    static int compareRevIds(String revId1, String revId2) {
        int dash1 = generationEnd(revId1);
        int dash2 = generationEnd(revId2);
        if (dash1 < 0 || dash2 < 0) {
            return JsonCollation.compareCodePoints(revId1, revId2);
        }
        int result = compareDigits(revId1, dash1, revId2, dash2);
        if (result != 0) {
            return result;
        }
        return JsonCollation.compareCodePoints(revId1.substring(dash1 + 1),
                revId2.substring(dash2 + 1));
    }

    /** The index of the '-' after a leading run of ASCII digits, or -1. */
    private static int generationEnd(String revId) {
        int i = 0;
        while (i < revId.length() && revId.charAt(i) >= '0' && revId.charAt(i) <= '9') {
            i++;
        }
        return i > 0 && i < revId.length() && revId.charAt(i) == '-' ? i : -1;
    }

    /** Compares the numbers written by digits [0, end1) and [0, end2), of any length. */
    private static int compareDigits(String digits1, int end1, String digits2, int end2) {
        int start1 = 0;
        int start2 = 0;
        while (start1 < end1 - 1 && digits1.charAt(start1) == '0') {
            start1++;
        }
        while (start2 < end2 - 1 && digits2.charAt(start2) == '0') {
            start2++;
        }
        int length1 = end1 - start1;
        int length2 = end2 - start2;
        if (length1 != length2) {
            return length1 < length2 ? -1 : 1;
        }
        for (int i = 0; i < length1; i++) {
            char c1 = digits1.charAt(start1 + i);
            char c2 = digits2.charAt(start2 + i);
            if (c1 != c2) {
                return c1 < c2 ? -1 : 1;
            }
        }
        return 0;
    }
}
