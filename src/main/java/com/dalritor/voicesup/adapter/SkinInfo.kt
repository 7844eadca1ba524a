package com.dalritor.voicesup.adapter

/**
 * One theme page: its preview image, whether it is the active theme, and whether it is locked.
 */
class SkinInfo(val imageId: Int, var isSelected: Boolean, var isLock: Boolean)
