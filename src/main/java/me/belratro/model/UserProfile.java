/*
 * Stores a birthday and a gender code as given; neither is checked, so null or an out-of-range
 * code like 7 is kept unchanged.
 */
package me.belratro.model;

import java.util.Date;

public class UserProfile {

    private final Date birthday;
    private final Integer gender;

    /**
     * @param gender 0 unknown, 1 female, 2 male, or null when not given
     */
    public UserProfile(Date birthday, Integer gender) {
        this.birthday = birthday;
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Integer getGender() {
        return gender;
    }
}
