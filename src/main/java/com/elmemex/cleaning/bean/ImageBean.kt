package com.elmemex.cleaning.bean

import java.io.File

class ImageBean(file: File) : FileBean(file) {
    /** Lists skip a hidden image. */
    var isShow = true
}
