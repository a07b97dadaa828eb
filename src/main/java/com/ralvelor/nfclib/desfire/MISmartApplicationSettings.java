package com.ralvelor.nfclib.desfire;

/** Settings of a MISmart application (a parameter of IDESFireEV3.createMISmartApplication). */
public class MISmartApplicationSettings {
}
