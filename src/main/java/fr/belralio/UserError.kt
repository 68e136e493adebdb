package fr.belralio

import java.io.IOException

/** An I/O error whose message is meant for the user. */
class UserError(msg: String) : IOException(msg)
