/*
 * Holds the NTAG 413 DNA enums for communication mode and file type.
 */
package com.ralvelor.nfclib.desfire;

/** NTAG 413 DNA card. */
public interface INTag413DNA {

    enum CommunicationMode { Plain, MACed, FULL }

    enum FileType { UNKNOWN, StandardData }
}
