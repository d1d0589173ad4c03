/*
 * Lists saved projects from ProjectsModel, with each row showing a pixel art preview, the project
 * title and an options menu. Binding renders the preview either at once or after the preview view
 * signals it is ready, then wires the row's menu and tap handlers. Menu choices for export and
 * removal go out through ProjectListener, while tapping the row starts DrawingActivity for that
 * project.
 */
package com.syritia.mypixslabapp.Adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.DrawingActivity
import com.syritia.mypixslabapp.Models.ProjectsModel
import com.syritia.mypixslabapp.PixelArtCanvas.Core.ContentObjectSerializable
import com.syritia.mypixslabapp.R
import com.syritia.mypixslabapp.Views.PreviewPixelArtView

class ProjectsAdapter(var context:Context, var projects:ProjectsModel) : RecyclerView.Adapter<ProjectsAdapter.ViewHolder>() {
    /**
     * Optional; with no listener set, export and remove choices do nothing.
     */
    var listener:ProjectListener?=null
    interface ProjectListener{
        fun ExportProject(cob:ContentObjectSerializable)
        fun RemoveProject(position: Int)
        fun RenameProject(title:String)

    }
    class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        val project_preview=view.findViewById<PreviewPixelArtView>(R.id.ProjectPreview)
        val project_title=view.findViewById<TextView>(R.id.ProjectName)
        val project_option=view.findViewById<ImageButton>(R.id.project_options)
        /**
         * Anchored to the options button and inflated once per holder; its item handler is reset
         * on each bind.
         */
        val popupMenu:PopupMenu= PopupMenu(itemView.context,project_option)
        init {
            popupMenu.getMenuInflater().inflate(R.menu.projects_menu, popupMenu.getMenu());
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v=LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_project,parent,false)
        return ViewHolder(v)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var pos=position
        // Until the preview view reports IsCreated, the bitmap is set in onViewCreated instead of
        // right away. The bitmap is taken from the selected frame of the selected clip, sized
        // content.width by content.height.
        if(!holder.project_preview.IsCreated){
            holder.project_preview.setPreviewListener(object:PreviewPixelArtView.PreviewListener{
                override fun onViewCreated() {
                    // Runs later, when the preview view calls back, and indexes projects with the
                    // position from this bind; the project's background flag and solid color are
                    // passed along with the bitmap.
                    holder.project_preview.setPixelArtPreview(projects.projects[position].content.get_selected_clip().get_selected_frame().get_frame_bitmap(projects.projects[position].content.width,projects.projects[position].content.height),projects.projects[position].is_background_solid,projects.projects[position].solid_background)
                }

            })
        }else{
            holder.project_preview.setPixelArtPreview(projects.projects[position].content.get_selected_clip().get_selected_frame().get_frame_bitmap(projects.projects[position].content.width,projects.projects[position].content.height),projects.projects[position].is_background_solid, projects.projects[position].solid_background)
        }

        holder.project_title.setText(projects.projects[position].content.title)

        // Reassigned on each bind so a recycled holder's menu acts on the project now shown, not
        // the one it held before.
        holder.popupMenu.setOnMenuItemClickListener{
            when(it?.itemId){
                R.id.export->{
                    // Passes the project entry itself to the listener.
                    listener?.ExportProject(projects.projects[pos])
                }
                R.id.remove->{
                    listener?.RemoveProject(pos)
                }
            }
            true
        }
        holder.project_option.setOnClickListener {
            holder.popupMenu.show()
        }
        holder.itemView.setOnClickListener {
            // The project is identified to DrawingActivity only by its content path, sent under
            // the extra key "project_path".
            var i=Intent(holder.itemView.context,DrawingActivity::class.java)
            i.putExtra("project_path",projects.projects[pos].content.path)
            holder.itemView.context.startActivity(i)
        }
    }

    override fun getItemCount(): Int {
        // One row per project; an empty ProjectsModel list shows no rows.
        return projects.projects.size
    }
    fun setProjectListener(lst:ProjectListener){
        this.listener=lst
    }
}
