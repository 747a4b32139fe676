// Stand-in for Firebase's Kotlin entry point (not served); the analytics stand-in hangs off it.
package com.google.firebase.ktx

object Firebase
