// Stand-in for Firebase's received push message (Firebase isn't served here); W() is its data.
package com.google.firebase.messaging

class p0_2(private val data: Map<String, String>?) {
    fun W(): Map<String, String>? = data
}
