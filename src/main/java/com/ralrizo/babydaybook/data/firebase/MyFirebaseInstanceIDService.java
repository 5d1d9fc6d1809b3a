/*
 * Hooks into Firebase instance ID token refresh but does nothing when a token is refreshed.
 */
package com.ralrizo.babydaybook.data.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
  
  @Override
  public void onTokenRefresh() {
  }
  
}
