/*
 * Subscribes and unsubscribes this device to Firebase Cloud Messaging topics, logging each topic
 * before the library call. Every topic name is a fixed prefix plus an id; for a baby uid "abc",
 * the baby topic is "babyUid_abc".
 */
package com.ralrizo.babydaybook.data.firebase;

import com.ralrizo.babydaybook.log.AppLog;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * FCM topic subscriptions. Topic names use the same prefixes as the database keys, so a topic can
 * be matched to its baby or invited email.
 */
public class FCM {

    public static void subscribeToBabyTopic(String babyUid) {
        subscribe("babyUid_" + babyUid);
    }

    public static void unsubscribeFromBabyTopic(String babyUid) {
        unsubscribe("babyUid_" + babyUid);
    }

    /**
     * The user's email MD5 topic receives the invites sent to that email.
     */
    public static void subscribeToUserEmailMD5Topic(String userEmailMD5) {
        subscribe("userEmailMD5_" + userEmailMD5);
    }

    public static void unsubscribeFromUserEmailMD5Topic(String userEmailMD5) {
        unsubscribe("userEmailMD5_" + userEmailMD5);
    }

    private static void subscribe(String topic) {
        AppLog.d("topic: " + topic);
        // The task returned by the library call is not kept, so this method returns without
        // waiting for the subscription to complete.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    private static void unsubscribe(String topic) {
        AppLog.d("topic: " + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
