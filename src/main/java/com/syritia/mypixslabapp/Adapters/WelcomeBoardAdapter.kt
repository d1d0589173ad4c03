/*
 * Serves a fixed list of three onboarding layouts to a RecyclerView. Each position has its own
 * view type, so every page is inflated straight from its layout id, and nothing needs binding
 * later.
 */
package com.syritia.mypixslabapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.R

/**
 * The three onboarding pages of WelcomeActivity, in order. Each page's layout id doubles as its
 * view type.
 */
class WelcomeBoardAdapter(var context: Context) : RecyclerView.Adapter<WelcomeBoardAdapter.ViewHolder>() {
    val Pages = arrayOf(
        R.layout.first_time_screen_fragment_1,
        R.layout.first_time_screen_fragment_2,
        R.layout.first_time_screen_fragment_3
    )

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int {
        return Pages[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is the layout id returned by getItemViewType, so it goes straight to inflate.
        return ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
    }

    /**
     * The pages are static layouts, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}

    override fun getItemCount(): Int {
        return Pages.size
    }
}
