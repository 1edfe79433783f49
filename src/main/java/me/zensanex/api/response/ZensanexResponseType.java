package me.zensanex.api.response;

/**
 * One value per ZensanexResponse callback, plus PROGRESS for progress updates.
 */
public enum ZensanexResponseType {
    SUCCESS,
    FAIL,
    NO_CONNECTION,
    PROGRESS
}
