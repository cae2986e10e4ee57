package com.mellatix.boysphotoposes.model

/**
 * One starred image, known by its URL.
 */
class FavImage(val url: String?)
