/*
 * Generic RecyclerView adapter that inflates one layout for every row, attaches a data binding to
 * each holder, and passes each row's binding, position and item to a caller-supplied OnBind
 * callback. Items live in listMain. When the constructor's first flag is true, a second list,
 * listFiltered, is what the RecyclerView shows and what filter() rebuilds from listMain, so every
 * mutator updates both lists together. Row selection is kept separately in a SparseBooleanArray
 * keyed by displayed position; bulk replacements clear it and remove() re-keys it. updateListItems
 * swaps in new data through DiffUtil, using item and contents checkers that subclasses may set.
 */
package com.talrora.leaderboard.ui.base

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.prefs.AppPreferencesHelper
import com.talrora.leaderboard.utils.AppLogger
import java.util.Locale

/**
 * Only the first doFilter value is read. The layout resource is inflated for every row whatever
 * the viewType.
 */
abstract class BaseBinderAdapter<T : Any?, IB : ViewDataBinding>(
    val layout: Int = 0,
    vararg doFilter: Boolean
) :
    RecyclerView.Adapter<BaseBinderAdapter.ViewHolder<IB>>() {

    private var mRecyclerView: RecyclerView? = null
    private var mOnBind: OnBind<in T, IB>? = null
    private var mOnItemViewClickListener: OnItemViewClickListener? = null
    /**
     * Used only when doFilter is true; it holds the same object references as listMain.
     */
    private var listFiltered: ArrayList<T> = ArrayList()
    var listMain: ArrayList<T> = ArrayList()
    /**
     * Selection flags are keyed by displayed position, not by item, and a missing key reads as
     * false.
     */
    private var booleanArray: SparseBooleanArray = SparseBooleanArray()
    private lateinit var onFilter: OnFilter<T>
    private var doFilter: Boolean = false
    private lateinit var itemCheckerInterface: BaseDiffCallback.ItemCheckerInterface<T>
    private lateinit var itemContentsCheckerInterface: BaseDiffCallback.ItemContentsCheckerInterface<T>
    var mContext: Context = SurveyApp.instance
    val options: RequestOptions = RequestOptions().centerCrop()
    val pref: AppPreferencesHelper by lazy {
        SurveyApp.instance.appPreferencesHelper
    }

    init {

        if (doFilter.isNotEmpty() && doFilter[0]) {
            listMain.addAll(listMain)
            this.doFilter = true
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    /**
     * Lower-cases the query with the default locale and rebuilds listFiltered from listMain. An
     * empty query restores every item. A non-empty query keeps only the items OnFilter.doAdd
     * accepts, and keeps nothing if no OnFilter was set. The result reaches the screen only when
     * doFilter is true, because otherwise the adapter reads listMain.
     */
    fun filter(charText: String) {
        var charText = charText
        charText = charText.toLowerCase(Locale.getDefault())
        listFiltered.clear()
        if (charText.isNotEmpty()) {
            for (data in listMain) {
                if (::onFilter.isInitialized) {
                    if (onFilter.doAdd(data, charText)) {
                        listFiltered.add(data)
                    }
                }
            }
        } else {
            listFiltered.addAll(listMain)
        }
        notifyDataSetChanged()
    }

    protected fun setOnFilter(onFilter: OnFilter<T>) {
        this.onFilter = onFilter
    }

    fun setOnBinding(mOnBind: OnBind<in T, IB>) {
        this.mOnBind = mOnBind
    }

    interface OnBind<T, IB> {
        fun onBind(binding: IB, position: Int, item: T?, vararg payloads: List<Any>)
    }

    interface OnFilter<ALC> {
        fun doAdd(item: ALC?, charText: String): Boolean
    }

    interface OnItemViewClickListener {
        fun onItemViewClick(v: View)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<IB> {
        val view = LayoutInflater.from(parent.context)
            .inflate(layout, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Reads from the same list that getItemCount sizes, so positions line up with the list in use.
     * Binding is skipped when the holder has no binding or no OnBind is set.
     */
    override fun onBindViewHolder(holder: ViewHolder<IB>, position: Int) {
        if (holder.bindView != null && mOnBind != null) {
            mOnBind?.onBind(
                holder.bindView as IB,
                position,
                if (doFilter) listFiltered[position] else listMain[position]
            )
        }
    }

    /**
     * The whole payloads list arrives as the single vararg entry of OnBind.onBind. An empty list
     * is RecyclerView's request for a full rebind.
     */
    override fun onBindViewHolder(
        holder: ViewHolder<IB>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (holder.bindView != null && mOnBind != null) {
            mOnBind?.onBind(
                holder.bindView as IB,
                position,
                if (doFilter) listFiltered[position] else listMain[position],
                payloads
            )
        }
    }


    override fun getItemCount(): Int {
        // doFilter decides which list supplies positions throughout the adapter.
        return if (doFilter) {
            listFiltered.size
        } else {
            listMain.size
        }
    }

    /** The index in [listMain] of the item shown at [position]. */
    private fun mainIndex(position: Int) = if (doFilter) listMain.indexOf(listFiltered[position]) else position

    /**
     * Example: with listMain [a, c] and listFiltered [c], update(0, m) finds c at main index 1, so
     * listMain becomes [a, m] and listFiltered becomes [m]. The vararg payload array is passed on
     * as one payload object.
     */
    fun update(position: Int, model: T, vararg payload: Any?) {
        listMain[mainIndex(position)] = model
        if (doFilter)
            listFiltered[position] = model

        notifyItemChanged(position, payload)
    }

    /**
     * Replaces the contents and drops all selection flags, because they are keyed by positions
     * that no longer match.
     */
    fun addAll(dataList: List<T>) {
        booleanArray.clear()
        listMain.clear()
        listMain.addAll(dataList)
        if (doFilter) {
            listFiltered.clear()
            listFiltered.addAll(dataList)
        }
        notifyDataSetChanged()
    }


    /**
     * Keeps the selection flags, because items added at the end do not move existing positions.
     */
    fun appendAll(dataList: List<T>) {
        listMain.addAll(dataList)
        if (doFilter) {
            listFiltered.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    fun append(data: T) {
        listMain.add(data)
        if (doFilter) {
            listFiltered.add(data)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live shown list rather than a copy, and updateListItems orders its steps around
     * this.
     */
    fun getAll(): List<T> {
        return if (doFilter) {
            listFiltered
        } else {
            listMain
        }
    }

    fun getItem(position: Int): T {
        return if (doFilter) {
            listFiltered[position]
        } else {
            listMain[position]
        }
    }

    /**
     * Returns null when the shown list is empty. itemCount measures the same list, so itemCount -
     * 1 is its last index.
     */
    fun getLastItem(): T? {
        if (doFilter) {
            if (listFiltered.isNotEmpty())
                return listFiltered[itemCount - 1]
        } else {
            if (listMain.isNotEmpty())
                return listMain[itemCount - 1]
        }
        return null
    }

    fun getFirstItem(): T? {
        if (doFilter) {
            if (listFiltered.isNotEmpty())
                return listFiltered[0]
        } else {
            if (listMain.isNotEmpty())
                return listMain[0]
        }
        return null
    }

    fun remove(position: Int) {
        // This must run before listFiltered.removeAt, because mainIndex finds the item through
        // listFiltered[position].
        listMain.removeAt(mainIndex(position))
        if (doFilter) {
            listFiltered.removeAt(position)
        }
        // Example: checked keys {1, 3, 5} followed by remove(3) give {1, 4}. Key 3 is dropped with
        // its row, and key 5 becomes 4.
        val checked = SparseBooleanArray()
        for (i in 0 until booleanArray.size()) {
            val key = booleanArray.keyAt(i)
            // keys after the removed row move up by one
            if (key != position) checked.put(if (key > position) key - 1 else key, booleanArray.valueAt(i))
        }
        booleanArray = checked
        notifyDataSetChanged()
    }

    fun removeAll() {
        booleanArray.clear()
        listMain.clear()
        if (doFilter) {
            listFiltered.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Inserts the items in their given order, so [a, b] added ahead of [x, y] gives [a, b, x, y],
     * with one insertion notice per item.
     */
    fun addItemAtFirst(item: List<T>) {
        for (i in item.indices) {
            listMain.add(i, item[i])
            if (doFilter) {
                listFiltered.add(i, item[i])
            }
            notifyItemInserted(i)
        }
    }

    fun addItemAtFirst(item: T) {
        listMain.add(0, item)
        if (doFilter) {
            listFiltered.add(0, item)
        }
        notifyDataSetChanged()
    }

    fun add(data: T) {
        listMain.add(data)
        if (doFilter) {
            listFiltered.add(data)
        }
        notifyDataSetChanged()
    }

    /**
     * pos is a displayed position; getCheckedArrayList resolves it against whichever list is
     * shown.
     */
    fun setChecked(pos: Int, isSelected: Boolean) {
        booleanArray.put(pos, isSelected)
    }

    fun getIsSelected(pos: Int): Boolean {
        return booleanArray.get(pos)
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the result follows display order.
     * Keys stored as false are skipped.
     */
    fun getCheckedArrayList(): ArrayList<T> {
        val checkedList =
            ArrayList<T>()
        for (i in 0 until booleanArray.size()) {
            val key =
                booleanArray.keyAt(i)
            // get the object by the key.
            if (booleanArray.get(key)) {
                if (doFilter) {
                    checkedList.add(listFiltered[key])
                } else {
                    checkedList.add(listMain[key])
                }
            }
        }
        return checkedList
    }


    /**
     * Subclasses attach this listener to row views. onClick logs the view's tag and forwards the
     * view to the registered listener, and does nothing further if none is set.
     */
    protected val clickListener = View.OnClickListener { view -> onClick(view) }

    protected fun onClick(v: View) {
        AppLogger.e("onClick", "onClick ${v.tag}")
        mOnItemViewClickListener?.onItemViewClick(v)
    }

    fun setOnItemViewClickListener(onItemViewClickListener: OnItemViewClickListener) {
        this.mOnItemViewClickListener = onItemViewClickListener
    }


    /**
     * When rows are already shown, this diffs the shown list against dataList, swaps the new data
     * into both lists, clears the selections and dispatches the computed changes. The diff must be
     * computed before the lists are cleared, because getAll hands the callback the live list. A
     * true first doRefreshAll adds a full rebind afterwards. With no rows shown, it falls back to
     * addAll.
     */
    fun updateListItems(
        dataList: List<T>,
        vararg doRefreshAll: Boolean
    ) {
        if (itemCount != 0) {
            val diffCallback: BaseDiffCallback<T> =
                BaseDiffCallback(
                    getAll(),
                    dataList
                )
            if (::itemCheckerInterface.isInitialized)
                diffCallback.setItemCheckerInterface(itemCheckerInterface)
            if (::itemContentsCheckerInterface.isInitialized)
                diffCallback.setItemContentsCheckerInterface(
                    itemContentsCheckerInterface
                )
            val diffResults = DiffUtil.calculateDiff(diffCallback)
            booleanArray.clear()
            listMain.clear()
            listMain.addAll(dataList)
            if (doFilter) {
                listFiltered.clear()
                listFiltered.addAll(dataList)
            }
            diffResults.dispatchUpdatesTo(this)
            if (doRefreshAll.isNotEmpty() && doRefreshAll[0]) {
                notifyDataSetChanged()
            }
        } else {
            addAll(dataList)
        }
    }

    protected fun setItemCheckerInterface(itemCheckerInterface: BaseDiffCallback.ItemCheckerInterface<T>) {
        this.itemCheckerInterface = itemCheckerInterface
    }

    protected fun setItemContentsCheckerInterface(itemContentsCheckerInterface: BaseDiffCallback.ItemContentsCheckerInterface<T>) {
        this.itemContentsCheckerInterface = itemContentsCheckerInterface
    }

    /**
     * The binding is attached once, when the holder is created, so every later onBindViewHolder
     * call reuses it; bindView exposes it read-only.
     */
    class ViewHolder<out IB : ViewDataBinding>(val view: View, val context: Context) :
        RecyclerView.ViewHolder(view) {
        private var binding: IB? = DataBindingUtil.bind(view)

        val bindView: IB?
            get() = binding
    }
}
