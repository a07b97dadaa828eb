package com.ralvelor.nfclib.desfire;

/** Tag Tamper status of an NTAG 424 DNA TT (returned by INTAG424DNATT.getTTStatus). */
public class TagTamper {
}
