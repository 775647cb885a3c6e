/*
 * Declares an empty interface with no methods to implement.
 */
package app.export;

public interface ExportMarker {
}
