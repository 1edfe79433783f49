/*
 * Pairs a ZensanexCookie with a boolean isNew flag; both are set through the constructor, can be
 * replaced through setters, and neither is checked for null or validity.
 */
package me.zensanex.api.userProfile;

import me.zensanex.core.utils.ZensanexCookie;

public class FacebookLoginResponse {
    private ZensanexCookie cookie;
    private boolean isNew;

    public FacebookLoginResponse(ZensanexCookie cookie, boolean isNew) {
        this.cookie = cookie;
        this.isNew = isNew;
    }

    public ZensanexCookie getCookie() {
        return cookie;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setCookie(ZensanexCookie cookie) {
        this.cookie = cookie;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
