package com.ralvelor.nfclib.desfire;

import api.ILogger;

/**
 * This class defines the Global context to be used by DESFire Light card
 * components.
 *
 * At this moment, Global loggers to be used by DESFire Light card components
 * are kept in this class. if anything needs to be managed at global level
 * for all components, it should be added in this Context object
 *
 */
class DESFireLightContext {

    private static final DESFireLightContext ourInstance = new DESFireLightContext();

    /**
     * Global logger used by all the Desfire Light card components
     */
    private ILogger mLogger;

    /**
     * holds the singleton reference
     * @return DESFireLightContext
     */
    public static DESFireLightContext getInstance() {
        return ourInstance;
    }

    /**
     * private constructor
     */
    private DESFireLightContext() {
    }

    /**
     * returns DESFire Light Logger
     * @return Logger
     */
    public ILogger getLogger() {
        return mLogger;
    }

    /**
     * sets DESFire Light Logger
     * @param mLogger logger to use
     */
    public void setLogger(ILogger mLogger) {
        this.mLogger=mLogger;
    }
}
