/*
 * A java.io.File subclass that adds no behaviour of its own.
 */
package com.elmemex.cleaning.filevisit

import java.io.File

class FileR(path: String) : File(path)
