/*
 * Turns a JSON array of role strings into an EnumSet of ERoleType values that always contains
 * DEFAULT. Each element is compared exactly against six lowercase names, and any element that
 * matches none of them is ignored.
 */
package me.zensanex.api.userProfile;

import java.util.EnumSet;

import org.json.JSONArray;

public class UserRole {

    public static EnumSet<ERoleType> getUserRole(JSONArray roleList) {
        // DEFAULT is added before the loop, so a null or empty array yields a set holding only
        // DEFAULT. Repeated names collapse because the result is a set.
        EnumSet<ERoleType> roles = EnumSet.of(ERoleType.DEFAULT);
        if (roleList != null) {
            for (int i = 0; i < roleList.length(); i++) {
                String roleValue = roleList.optString(i);
                // Matching is case-sensitive. For example, ["fan","Admin","admin","x"] gives
                // {DEFAULT, FAN, ADMIN}, because "Admin" and "x" fall through with no effect.
                switch (roleValue) {
                    case "fan":
                        roles.add(ERoleType.FAN);
                        break;
                    case "superfan":
                        roles.add(ERoleType.SUPERFAN);
                        break;
                    case "manager":
                        roles.add(ERoleType.MANAGER);
                        break;
                    case "celebrity":
                        roles.add(ERoleType.CELEBRITY);
                        break;
                    case "admin":
                        roles.add(ERoleType.ADMIN);
                        break;
                    case "approver":
                        roles.add(ERoleType.APPROVER);
                        break;
                }
            }
        }
        return roles;
    }

    public enum ERoleType {
        DEFAULT,
        FAN,
        SUPERFAN,
        MANAGER,
        CELEBRITY,
        ADMIN,
        APPROVER
    }
}
