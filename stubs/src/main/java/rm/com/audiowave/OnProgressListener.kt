// Stand-in for audiowave-progressbar's OnProgressListener (library that can't be had here): told
// of AudioWaveView's progress, 0..100, and of the user's drags on it.
package rm.com.audiowave

interface OnProgressListener {
    fun onStartTracking(progress: Float)

    fun onStopTracking(progress: Float)

    fun onProgressChanged(progress: Float, byUser: Boolean)
}
