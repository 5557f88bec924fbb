package com.dratevik.shell.dialog

interface ChooseSourceListener {

    /**
     * index is 0 for camera, 1 for photo.
     */
    fun onSourceSelected(index: Int)

    fun onCancel()

}
