/*
 * Feeds text steps to a Session one at a time, in order. readyScreen logs in and loads the page
 * without any permission steps, leaving the AI screen showing the page.
 */
package com.beldatro.ailib;

import example.Session;

/** Brings a session to the point where the AI screen shows the loaded page. */
final class Steps {

    private Steps() {
    }

    static Session readyScreen() throws Exception {
        Session session = new Session();
        for (String line : new String[]{
                "dart init {\"appId\":\"demo\"}",
                "dart login {\"userId\":\"user-1\",\"userSign\":\"sign-1\"}",
                "dart setDeviceInfo {\"deviceName\":\"Toy-01\",\"isLowEnergyBluetooth\":true,\"motorType\":[1,2]}",
                "dart enterAI",
                "web load"}) {
            session.step(line);
        }
        return session;
    }

    /**
     * Lines run in the given order, and the first step that throws stops the rest.
     */
    static void run(Session session, String... lines) throws Exception {
        for (String line : lines) {
            session.step(line);
        }
    }
}
