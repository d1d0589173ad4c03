package com.syritia.mypixslabapp.PixelArtCanvas.Core

// represent the clip of the drawing engine ( this is like the video project or animation)
// every clip is made of frames each one going to be drawn easly
class Clip(width:Int , height:Int) {
    private var ClipWidth : Int
    private var ClipHeight : Int
    var SelectedFrame : Int = 0 // indexed based // this to save the current selected Frame
    private val ClipContent : ArrayList<Frame> // add at least one frame when creating the clip
    init {
        ClipContent = ArrayList<Frame>()
        ClipWidth = width
        ClipHeight = height
        // Seeding one frame keeps SelectedFrame 0 valid from the moment the clip exists.
        ClipContent.add(Frame(ClipWidth,ClipHeight))
    }
    fun getFrame(position:Int): Frame {
        return  ClipContent[position]
    }
    fun getSelectedFrame(): Frame {
        return getFrame(SelectedFrame)
    }

    /**
     * Null on the first frame, where there is no earlier frame.
     */
    fun getPrevSelectedFrame(): Frame? {
        var frame :Frame? = null
        if ( SelectedFrame - 1 >= 0)
            frame = getFrame(SelectedFrame - 1)
        return frame
    }

    fun getAllFrames () : ArrayList<Frame>{
        return ClipContent
    }

    // this class contain just the Frames array and the methods to manage them only

    fun AddNewFrame(){
        ClipContent.add(Frame(ClipWidth,ClipHeight))
        // The new frame becomes selected; with one frame, selection moves from 0 to 1.
        SelectedFrame = ClipContent.size - 1
    }

    fun ChangeFrame(position: Int){
        // Layers of the frame being left are freed before the selection moves.
        ClipContent[SelectedFrame].FreeAllLayers()
        SelectedFrame = position
    }

    fun getFramesCount(): Int {
        return ClipContent.size
    }

    fun DeleteFrame(position: Int){
        ClipContent.removeAt(position)
        if ( position > 0)
            // Selection falls back to the frame before the removed one; removing frame 0 keeps 0,
            // now the old frame 1.
            SelectedFrame = position -1
        else
            SelectedFrame = position
    }

    fun DuplicateFrame(position: Int ){
        // The copy goes in at position and the original shifts to position + 1; SelectedFrame is
        // left as it was.
        ClipContent.add(position , ClipContent[position].getNewCopy())
    }

    /**
     * duration is in milliseconds; the selected frame keeps it in seconds, so 250 becomes 0.25.
     */
    fun setDuration(duration: Int) {
        getSelectedFrame().FrameDuration = duration / 1000.0
    }

    fun setUpClip(_data : ContentObjectSerializable._clip){
        // Drops the seeded frame so only the loaded frames remain; an empty list leaves no frames.
        ClipContent.clear()
        this.SelectedFrame = _data.selected_frame
        // Each frame is built at this clip's size, then filled from the saved data.
        for ( i in 0.. _data.frames.size - 1 ){
            this.ClipContent.add(Frame(ClipWidth,ClipHeight))
            ClipContent[i].setUpFrame( _data.frames[i] )
        }

    }

}
