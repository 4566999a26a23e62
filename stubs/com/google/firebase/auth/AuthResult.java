// Stand-in for Firebase Authentication, a sign-in service that these machines lack.
package com.google.firebase.auth;

public interface AuthResult {
}
