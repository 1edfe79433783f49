/*
 * Holds one process-wide tab name and start time that callers set and read through the shared
 * instance.
 */
package me.zensanex.core;

public class TabTimeUtil {

    private long timeStart;
    private String tabName;

    private static volatile TabTimeUtil instance;

    /**
     * Double-checked locking on a volatile field creates the instance once, even under concurrent
     * first calls. The setters and getters themselves take no lock.
     */
    public static TabTimeUtil getInstance() {
        TabTimeUtil localInstance = instance;
        if (localInstance == null) {
            synchronized (TabTimeUtil.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new TabTimeUtil();
                }
            }
        }
        return localInstance;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public String getTabName() {
        return tabName;
    }
}
