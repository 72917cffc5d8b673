/*
 * Binds a list of Dream_Entity rows to RecyclerView rows that show the title, the target date, a
 * picture and a completed checkbox. Each bound row keeps its entity in view tags. One shared click
 * listener reads that tag and either swaps an ItemDetailFragment into item_detail_container in
 * two-pane mode or starts ItemDetailActivity through detailIntent. Ticking the checkbox changes
 * the entity in the list and writes it through the DAO on a new thread.
 */
package com.zenravio.mydreamnotes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.zenravio.mydreamnotes.db.AppDB
import com.zenravio.mydreamnotes.db.Dream_Entity

import java.text.SimpleDateFormat
import java.util.Date

/**
 * [RecyclerView.Adapter] that lists dreams; tapping one shows its details either in the
 * detail pane (two-pane layout) or in a new [ItemDetailActivity].
 */
class SimpleItemRecyclerViewAdapter(
    private val parentActivity: ItemListActivity,
    private val values: List<Dream_Entity>,
    private val twoPane: Boolean, val db: AppDB
) : RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * Shared by every row. It finds its dream through the clicked view's tag, which
     * onBindViewHolder sets, so one instance serves all rows.
     */
    private val onClickListener: View.OnClickListener

    init {
        onClickListener = View.OnClickListener { v ->
            val item = v.tag as Dream_Entity
            // In two-pane mode the detail replaces whatever fragment is already in the container.
            // Otherwise a separate activity is opened.
            if (twoPane) {
                val fragment = ItemDetailFragment().apply {
                    val bundle = Bundle()
                    // Here id travels as a String, while detailIntent puts it as an Int. Each
                    // receiver has to read the type its sender used.
                    bundle.putString("id", item.id.toString())
                    bundle.putString("dream_title", item.dream_title)
                    bundle.putString("dream_notes", item.dream_notes)
                    bundle.putString("dream_reward" , item.dream_reward)
                    bundle.putString("target_date" , item.target_date)
                    bundle.putString("dream_picture" , item.dream_picture)
                    bundle.putString("reward_picture" , item.reward_picture)
                    bundle.putBoolean("completed" , item.completed)
                    arguments = bundle
                }
                parentActivity.supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit()
            } else {
                v.context.startActivity(detailIntent(v.context, item))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_content, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.contentView.text = item.dream_title
        holder.subTitleView.text = item.target_date
        // An empty picture string means no picture was chosen, so the app icon is shown. Any other
        // value is parsed as a URI.
        if (item.dream_picture.isEmpty()){
            holder.dreamImageView.setImageResource(R.drawable.ic_mydreamnotes_round)
        }
        else{
            holder.dreamImageView.setImageURI(Uri.parse(item.dream_picture))
        }
        Log.d(toString(), "id =" + item.id)
        Log.d(toString(), "completed =" + item.completed)
        // The listener reads the dream from the tag rather than capturing it, so it acts on the
        // item currently bound to this holder. The tag is set first: on a recycled holder,
        // setting isChecked fires the previous listener, which must not write the previous item.
        holder.checkBox.tag = item
        holder.checkBox.isChecked = item.completed
        holder.checkBox.setOnCheckedChangeListener { compoundButton, b ->
            // Database writes must not run on the main thread
            Thread(Runnable {
                val dream = compoundButton.tag as Dream_Entity
                Log.d(toString(), "id =" + dream.id)
                Log.d(toString(), "completed before=" + dream.completed)
                // This changes the same object that sits in values, so a later rebind shows the
                // new state without reloading.
                dream.completed = b
                Log.d(toString(), "completed after=" + dream.completed)
                // update replaces the whole row that matches the entity's primary key, not only
                // the completed column.
                db.dreamDAO().update(dream)
            }).start()
        }
        try {
            // target_date is tried as epoch milliseconds. A non-numeric string throws
            // NumberFormatException, and the subtitle then keeps the raw text set above.
            val value = item.target_date.toLong()
            val netDate = Date(value)
            val sdf = SimpleDateFormat("dd/MM/yyy")
            holder.subTitleView.text = "Target Date  :   " + sdf.format(netDate)
        }
        catch ( e:Exception)
        {
            // Target date is not a timestamp; keep the raw text
        }

        // The tag lets the shared onClickListener recover this row's item.
        with(holder.itemView) {
            tag = item
            setOnClickListener(onClickListener)
        }
    }

    override fun getItemCount() = values.size

    companion object {
        /** The intent that opens [ItemDetailActivity] on [item]; ItemListActivity's add uses it too. */
        fun detailIntent(context: Context, item: Dream_Entity) =
            Intent(context, ItemDetailActivity::class.java).apply {
                // Every extra mirrors a field of the entity, so the receiving activity gets the
                // full dream without a database read.
                putExtra("id", item.id)
                putExtra("dream_title", item.dream_title)
                putExtra("dream_notes", item.dream_notes)
                putExtra("dream_reward" , item.dream_reward)
                putExtra("target_date" , item.target_date)
                putExtra("dream_picture" , item.dream_picture)
                putExtra("reward_picture" , item.reward_picture)
                putExtra("completed" , item.completed)
            }
    }

    /**
     * Looks up the row's views once per inflated layout, so binding only assigns values.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentView: TextView = view.findViewById(R.id.content)
        val subTitleView: TextView = view.findViewById(R.id.sub_Title)
        val dreamImageView: ImageView = view.findViewById(R.id.dreamImageView)
        val checkBox: CheckBox = view.findViewById(R.id.completedCheckBox)
    }
}
