/*
 * Holds one process-wide profile in a static field; each set replaces it for every later reader,
 * and null clears it.
 */
package me.belratro.data;

import me.belratro.model.UserProfile;

public class ProfileProvider {

    private static UserProfile userProfile;

    /**
     * The signed-in user's profile, or null when there is none.
     */
    public static UserProfile getUserProfile() {
        return userProfile;
    }

    public static void setUserProfile(UserProfile userProfile) {
        ProfileProvider.userProfile = userProfile;
    }
}
