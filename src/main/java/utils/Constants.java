/*
 * These are statics, so a value set on one screen stays in place for the life of the process.
 */
package utils;

/** Filters that list screens share: the chosen category and the search text. */
public class Constants {
    public static String selectedCategory = "";
    public static String searchQuery = "";
}
