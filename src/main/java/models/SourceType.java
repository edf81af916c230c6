/*
 * Only DOWNLOAD exists; items from the recent lists carry null instead.
 */
package models;

/** Where a status item comes from. */
public enum SourceType {
    DOWNLOAD
}
