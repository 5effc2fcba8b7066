/*
 * Holds the signed-in user's email, full name and phone number, all set once in the constructor
 * with no setters. LoginActivity fills it from the userinfo reply and keeps it in its static
 * authorizeUser field.
 */
package com.drasatia.map.Entity;

/**
 * The signed-in user, as the sign-in server's userinfo answers it.
 */
public class AuthorizeUser {
    private String email;
    private String fullName;
    private String phone_number;

    public AuthorizeUser(String email, String fullName, String phone_number) {
        this.email = email;
        this.fullName = fullName;
        this.phone_number = phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhone_number() {
        return phone_number;
    }
}
