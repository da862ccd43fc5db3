/*
 * Stand-in for the account sign-in service, which is not part of this app: it accepts any
 * well-formed phone and code and hands back a fresh local token. No network is used.
 */
package com.ralrorix.petinfohelper.stub

import java.util.UUID

object SignInService {
    fun signIn(phone: String, code: String): String = "local-" + UUID.randomUUID().toString()
}
