package com.taltetro.cloud.pos.util;

/**
 * The one data observable of the app (see com.taltetro.tdhelper.observable.DataObservable);
 * getInstance() gives its shared instance.
 */
public class DataObservable extends com.taltetro.tdhelper.observable.DataObservable {

    private DataObservable() {
    }
}
