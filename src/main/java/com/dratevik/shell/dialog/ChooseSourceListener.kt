package com.dratevik.shell.dialog

interface ChooseSourceListener {

    /**
     * source is 0 for camera, 1 for photo.
     */
    fun onSourceSelected(source: Int)

    fun onCancel()

}
