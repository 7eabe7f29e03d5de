/* Stand-in for the Rongta printer library (a device), which cannot be had here: tells observers of connection states. */
package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

import java.util.ArrayList;
import java.util.List;

public class PrinterObserverManager {
    private static final PrinterObserverManager INSTANCE = new PrinterObserverManager();
    private final List<PrinterObserver> observers = new ArrayList<PrinterObserver>();

    public static PrinterObserverManager getInstance() {
        return INSTANCE;
    }

    public void add(PrinterObserver observer) {
        observers.add(observer);
    }

    public void remove(PrinterObserver observer) {
        observers.remove(observer);
    }

    public void notifyState(PrinterInterface printerInterface, int state) {
        for (PrinterObserver observer : new ArrayList<PrinterObserver>(observers)) {
            observer.printerObserverCallback(printerInterface, state);
        }
    }
}
