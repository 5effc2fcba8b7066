package com.drasatia.map.Entity;

import java.io.Serializable;

/**
 * A user of the user list, and whether this device shares its location with them. Two users are
 * the same when their id and email are.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String email;
    private boolean share;

    public User(int id, String email, boolean share) {
        this.id = id;
        this.email = email;
        this.share = share;
    }

    public String getEmail() {
        return email;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) {
            return false;
        }
        User user = (User) o;
        return id == user.id && email.equals(user.email);
    }

    @Override
    public int hashCode() {
        return 31 * id + email.hashCode();
    }
}
