package me.zensanex.api.stream;

import java.util.List;

import me.zensanex.api.UserInterface;

/**
 * One page of a user search: the users found and the cursor that asks for the next page.
 */
public class ZensanexSuggestedUsers {

    private List<ZensanexPostSuggestedUser> data;
    private String last;

    public ZensanexSuggestedUsers(List<ZensanexPostSuggestedUser> data, String last) {
        this.data = data;
        this.last = last;
    }

    public List<? extends UserInterface> getData() {
        return data;
    }

    public String getLast() {
        return last;
    }
}
