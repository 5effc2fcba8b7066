package com.drasatia.map.Entity;

/**
 * Holds the access token of the sign-in; every request sends it as a Bearer token.
 */
public class SingletonClass {
    private static final SingletonClass instance = new SingletonClass();
    private String token;

    private SingletonClass() {
    }

    public static SingletonClass getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
