package com.ralvelor.nfclib.desfire;

import api.NfcReader;

import app.update.PlayCoreDelegate;

import nfc.card.ServiceLocator;

class MFPGetUID {
    private final ServiceLocator mCustomModules;

    public MFPGetUID(ServiceLocator mCustomModules) {
        this.mCustomModules = mCustomModules;
    }

    public NfcReader getReader() {
        return (NfcReader) ((PlayCoreDelegate) mCustomModules.fallback).target;
    }

    public byte[] getUID() {
        NfcReader reader = getReader();
        if (reader != null && reader.getTagInfo() != null) {
            return reader.getTagInfo().uid;
        }
        return null;
    }
}
