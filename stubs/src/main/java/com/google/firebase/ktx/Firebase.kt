// Stand-in for Firebase's ktx entry object com.google.firebase.ktx.Firebase (Google service that
// can't be had here): the receiver that the ktx extensions such as Firebase.analytics hang on.
package com.google.firebase.ktx

object Firebase
