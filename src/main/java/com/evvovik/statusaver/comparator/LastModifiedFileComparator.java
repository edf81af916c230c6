/*
 * Orders File objects by last-modified time, oldest first, and exposes a shared instance plus one
 * wrapped in ReverseComparator.
 */
package com.evvovik.statusaver.comparator;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class LastModifiedFileComparator implements Comparator, Serializable {

    public static final Comparator LASTMODIFIED_COMPARATOR = new LastModifiedFileComparator();
    public static final Comparator LASTMODIFIED_REVERSE = new ReverseComparator(LASTMODIFIED_COMPARATOR);

    public int compare(final Object _file1, final Object _file2) {

        final File file1 = (File)_file1;
        final File file2 = (File)_file2;

        // The long difference is reduced to -1, 0 or 1 rather than cast to int, which could lose
        // its sign; lastModified() gives 0 for a missing file, so such files sort first.
        final long result = file1.lastModified() - file2.lastModified();
        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
