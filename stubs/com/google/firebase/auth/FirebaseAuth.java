/* Stand-in for Firebase Authentication (not served by any registry here): keeps the signed-in
 * user in memory only; no network. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in at once as a local user named "Anonymous" with no photo. */
    public Task<FirebaseUser> signInAnonymously() {
        currentUser = new FirebaseUser("Anonymous", null);
        return Tasks.forResult(currentUser);
    }

    public void signOut() {
        currentUser = null;
    }
}
