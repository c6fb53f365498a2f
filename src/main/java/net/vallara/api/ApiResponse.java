/*
 * Marker type for parsed results, which ConnectionManager caches and passes to connection
 * callbacks.
 */
package net.vallara.api;

interface ApiResponse {
}
