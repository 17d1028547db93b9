/*
 * A plain holder for the user fields attached to every event; any field may be null.
 */
package com.elbelor.sdk;

public class UserInfo {
    public String userId;
    public String gender;
    public String serverId;
    public String accountType;
    public String birth;
    public Integer level;
    public Integer friends;

    /**
     * The copy is shallow, which is enough because every field is an immutable String or Integer;
     * ElbeLor uses it to freeze the shared profile for each event.
     */
    public static UserInfo copy(UserInfo other) {
        UserInfo copy = new UserInfo();
        copy.userId = other.userId;
        copy.gender = other.gender;
        copy.serverId = other.serverId;
        copy.accountType = other.accountType;
        copy.birth = other.birth;
        copy.level = other.level;
        copy.friends = other.friends;
        return copy;
    }
}
