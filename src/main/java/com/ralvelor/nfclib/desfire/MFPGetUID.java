/*
 * Fetches the UID of the tag held by the connection reached through the service locator's fallback
 * delegate, returning null when there is no connection or no tag info.
 */
package com.ralvelor.nfclib.desfire;

import nfc.connection.IsoDepConnection;

import app.update.PlayCoreDelegate;

import nfc.card.ServiceLocator;

class MFPGetUID {
    private final ServiceLocator mCustomModules;

    public MFPGetUID(ServiceLocator mCustomModules) {
        this.mCustomModules = mCustomModules;
    }

    public IsoDepConnection getReader() {
        return (IsoDepConnection) ((PlayCoreDelegate) mCustomModules.fallback).target;
    }

    public byte[] getUID() {
        IsoDepConnection reader = getReader();
        if (reader != null && reader.getTagInfo() != null) {
            return reader.getTagInfo().uid;
        }
        return null;
    }
}
