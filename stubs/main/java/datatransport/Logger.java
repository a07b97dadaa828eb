/*
 * STAND-IN for an internal logger type of Google's datatransport runtime; only the type of
 * ParcelUtils.logger, which nothing sets or reads.
 */
package datatransport;

public interface Logger {
}
