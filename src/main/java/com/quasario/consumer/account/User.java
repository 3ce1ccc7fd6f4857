package com.quasario.consumer.account;

/**
 * The Facebook profile fields that sign-in sends: id, name, e-mail, gender and date of birth
 * (dd-MM-yyyy).
 */
public class User {
    private final String id;
    private final String name;
    private final String email;
    private final String gender;
    private final String dob;

    public User(String id, String name, String email, String gender, String dob) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.dob = dob;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }
}
