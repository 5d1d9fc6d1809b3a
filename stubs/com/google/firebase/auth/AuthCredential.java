// Stand-in for Firebase Auth's AuthCredential: the provider and the token handed over by the
// provider's own sign-in (Google ID token or Facebook access token).
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    @Override
    public String toString() {
        return "AuthCredential{provider=" + provider + "}";
    }
}
