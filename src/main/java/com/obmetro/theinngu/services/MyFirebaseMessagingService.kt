/*
 * Registers a Firebase messaging service that keeps the inherited default behaviour.
 */
package com.obmetro.theinngu.services

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseMessagingService: FirebaseMessagingService() {
}
