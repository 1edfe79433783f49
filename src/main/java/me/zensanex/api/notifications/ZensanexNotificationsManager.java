package me.zensanex.api.notifications;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ZensanexNotificationsManager {

    private List<ZensanexNotifications> notificationsList;

    /**
     * Reads the "result" array; without one the list stays empty. Items keep the server's order.
     */
    public ZensanexNotificationsManager(JSONObject json) {
        this.notificationsList = new ArrayList<>();
        JSONArray a = json.optJSONArray("result");
        for (int i = 0; a != null && i < a.length(); i++) {
            notificationsList.add(new ZensanexNotifications(a.optJSONObject(i)));
        }
    }

    /**
     * Exact, case-sensitive match on type. Returns a new list in list order.
     */
    public List<ZensanexNotifications> getFiltered(String type) {
        List<ZensanexNotifications> filter = new ArrayList<>();
        for (ZensanexNotifications n : notificationsList) {
            if (n.getType().equals(type)) {
                filter.add(n);
            }
        }
        return filter;
    }

    public List<ZensanexNotifications> getNotificationsList() {
        return notificationsList;
    }

    /**
     * Has a side effect: only unread zensanex items are collected, and each is marked read. A second
     * call returns an empty list.
     */
    public List<String> getIdsToRead() {
        List<String> list = new ArrayList<>();
        for (ZensanexNotifications n : notificationsList) {
            // The non-short-circuit & also calls getType() on items already read.
            if (!n.isRead() & n.getType().equals(ZensanexNotifications.ZENSANEX)) {
                list.add(n.getId());
                n.setIsRead(true);
            }
        }
        return list;
    }

    public void setReaded() {
        for (ZensanexNotifications n : notificationsList) {
            if (!n.isRead() & n.getType().equals(ZensanexNotifications.ZENSANEX)) {
                n.setIsRead(true);
            }
        }
    }

    /**
     * position indexes the whole list, not a filtered one.
     */
    public void setReadNotifications(int position) {
        notificationsList.get(position).setIsRead(true);
    }

    /**
     * position counts only items of the given type. With types [hubs, zensanex, hubs], type "hubs"
     * and position 1 mark index 2. A position past the last match changes nothing.
     */
    public void setReadNotificationsByType(String type, int position) {
        int k = -1;
        for (int i = 0; i < notificationsList.size(); i++) {
            if (notificationsList.get(i).getType().equals(type)) {
                k++;
                if (k == position) {
                    notificationsList.get(i).setIsRead(true);
                    break;
                }
            }
        }
    }

    public void deleteItem(int position) {
        notificationsList.remove(position);
    }

    public void deleteItemByType(String type, int position) {
        int k = -1;
        for (int i = 0; i < notificationsList.size(); i++) {
            if (notificationsList.get(i).getType().equals(type)) {
                k++;
                if (k == position) {
                    // The break is required, because after remove the later indices shift down by
                    // one.
                    notificationsList.remove(i);
                    break;
                }
            }
        }
    }
}
