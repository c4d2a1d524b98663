/*
 * Gson-mapped profile model holding a username and an age, read-only once parsed from a response.
 */
package com.evrovan.toptennews.main.personal.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("username")
    private String username;

    @SerializedName("age")
    private int age;

    public String getUsername() {
        return username;
    }

    public int getAge() {
        return age;
    }
}
