package com.taltetro.tdhelper.observable;

import java.util.Observable;

/**
 * 数据观察者: setData hands the value to every observer (as update's argument and by getData()).
 */
public class DataObservable extends Observable {

    private static final DataObservable instance = new DataObservable();
    private Object data;

    protected DataObservable() {
    }

    public static DataObservable getInstance() {
        return instance;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
        setChanged();
        notifyObservers(data);
    }
}
