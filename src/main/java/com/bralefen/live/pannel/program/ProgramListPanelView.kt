/*
 * Shows a live session's program list in a RecyclerView and hosts an inline panel for adding or
 * editing one program with a name, remarks and an amount. The amount comes either from four preset
 * views, filled from stored price preferences or fallback values, or from a custom input limited
 * to 1–100000 with no leading zero. The row adapter routes edit taps back into fillEditForm, which
 * preloads the panel. Submit then calls the add or the update request, depending on the submit
 * button's current label. A successful update refetches the list, pushes it to setPrograms and
 * notifies listener.
 */
package com.bralefen.live.pannel.program

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.utils.JSONUtils
import com.google.gson.reflect.TypeToken
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R
import com.bralefen.dialog.CustomDialogListener
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.manager.PreferenceManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.HttpParseBean
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import org.json.JSONObject

/**
 * The preset amount views and the custom input act as one single-choice group: each click handler
 * clears the others before selecting itself, and submit reads whichever view is selected.
 */
class ProgramListPanelView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Created once in init; the liveId setter forwards new values to it.
     */
    private var adapter: ProgramListAdapter? = null
    private var emptyView: TextView? = null
    private var panel: RelativeLayout? = null
    private var nameInput: EditText? = null
    private var remarksInput: EditText? = null
    private var optionsContainer: LinearLayout? = null
    private var amountOneView: TextView? = null
    private var amountTwoView: TextView? = null
    private var amountThreeView: TextView? = null
    private var amountFourView: TextView? = null
    private var customAmountInput: EditText? = null
    private var closeButton: TextView? = null
    private var submitButton: TextView? = null
    /**
     * Holds the id of the row being edited; fillEditForm sets it and the update callbacks clear it
     * to an empty string whether the request succeeds or fails.
     */
    private var programId: String? = null
    /**
     * Preset amounts in the same order as the four preset views. fillEditForm uses an amount's
     * index here as the child index in optionsContainer.
     */
    private val amounts: MutableList<Int> = ArrayList<Int>()

    /**
     * Row-level callbacks from ProgramListAdapter back to this view.
     */
    interface Listener {
        fun onEditRequested(data: ProgramItem?)

        fun onDeleteRequested(programId: String?)
    }

    /**
     * Receives the refreshed data after a successful update and template refetch.
     */
    var listener: ProgramListener? = null
    var liveId: String? = ""
        set(value) {
            field = value

            // ViewHolders copy liveId only when they are created, so holders built before this
            // assignment keep the earlier value.
            adapter?.liveId = value
        }


    /**
     * Outward callback used by the host of this view.
     */
    interface ProgramListener {
        fun onProgramsUpdated(programData: ProgramData?)
    }

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.program_list_panel, this, true)
        setPadding(0, DisplayUtils.dip2px(10f), 0, 0)
        // Edit requests from a row open the form prefilled. Delete requests confirmed in the row
        // dialog do nothing here.
        val itemListener: Listener = object : Listener {
            override fun onEditRequested(data: ProgramItem?) {
                fillEditForm(data)
            }

            override fun onDeleteRequested(programId: String?) {
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.program_list_recycler)
        val linearLayoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = linearLayoutManager
        val programListAdapter = ProgramListAdapter()
        // Set before the adapter is attached, so every ViewHolder it creates receives this
        // listener in onCreateViewHolder.
        programListAdapter.listener = itemListener
        adapter = programListAdapter
        recyclerView.adapter = adapter
        emptyView = findViewById<TextView>(R.id.program_empty_text)
        panel = findViewById<RelativeLayout>(R.id.program_edit_panel)
        nameInput = findViewById<EditText>(R.id.program_name_input)
        remarksInput = findViewById<EditText>(R.id.program_remarks_input)
        optionsContainer = findViewById<LinearLayout>(R.id.program_amount_options)
        amountOneView = findViewById<TextView>(R.id.program_amount_first)
        amountTwoView = findViewById<TextView>(R.id.program_amount_second)
        amountThreeView = findViewById<TextView>(R.id.program_amount_third)
        amountFourView = findViewById<TextView>(R.id.program_amount_fourth)
        customAmountInput = findViewById<EditText>(R.id.program_custom_amount_input)
        closeButton = findViewById<TextView>(R.id.program_cancel)
        submitButton = findViewById<TextView>(R.id.program_submit)
        // Marks the submit button as selected from the start; the button does not depend on any
        // input state.
        submitButton?.isSelected = true

        // Fills the preset texts and the amounts list before any click or edit can read them.
        loadDefaultAmounts()
        // requestFocus moves focus to this layout and away from the custom input. resetSelection
        // then also empties that input, so a preset choice discards any typed amount.
        amountOneView?.setOnClickListener(OnClickListener { v: View? ->
            requestFocus()
            resetSelection()
            amountOneView?.setSelected(true)
        })
        amountTwoView?.setOnClickListener(OnClickListener { v: View? ->
            requestFocus()
            resetSelection()
            amountTwoView?.setSelected(true)
        })
        amountThreeView?.setOnClickListener(OnClickListener { v: View? ->
            requestFocus()
            resetSelection()
            amountThreeView?.setSelected(true)
        })
        amountFourView?.setOnClickListener(OnClickListener { v: View? ->
            requestFocus()
            resetSelection()
            amountFourView?.setSelected(true)
        })
        // Clicking the custom field clears only the presets and keeps its typed text, unlike
        // resetSelection.
        customAmountInput?.setOnClickListener(OnClickListener { v: View? ->
            clearPresetSelection()
            customAmountInput?.setSelected(true)
        })
        // Covers focus arriving without a click, such as keyboard navigation.
        customAmountInput?.setOnFocusChangeListener(OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                clearPresetSelection()
                customAmountInput?.setSelected(true)
            }
        })
        nameInput?.setFilters(arrayOf<InputFilter>(ProgramNameFilter(this)))
        remarksInput?.setFilters(arrayOf<InputFilter>(ProgramRemarksFilter(this)))
        // The LengthFilter base still caps the text at 6 characters once the checks below pass.
        customAmountInput?.setFilters(arrayOf<InputFilter>(object : InputFilter.LengthFilter(6) {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // No leading zero, and the resulting amount must not exceed 100000
                if (dstart == 0) {
                    // Only a single "0" typed at the very start is dropped silently; later zeros
                    // pass, e.g. "10" then "0" gives "100".
                    if ("0" == source) {
                        return ""
                    }
                }
                // Builds the text as it would look after the edit. For example, dest "1000" with
                // "5" inserted at 1 becomes "15000".
                val re = StringBuilder()
                re.append(dest.toString().substring(0, dstart))
                re.append(source.toString())
                re.append(dest.toString().substring(dstart, dest.toString().length))
                // A pasted string with non-digits fails here and falls through to the toast.
                if (TextUtils.isDigitsOnly(re)) {
                    // Deleting everything leaves an empty text, which is accepted so the field can
                    // be cleared.
                    if (TextUtils.isEmpty(re.trim())) {
                        return super.filter(source, start, end, dest, dstart, dend)
                    }
                    val value = re.toString().toIntOrNull()
                    // For example, "100000" is accepted, while inserting "1" at the end of it
                    // gives 1000001, which is rejected and leaves the field unchanged.
                    if (value != null && value <= 100000) {
                        return super.filter(source, start, end, dest, dstart, dend)
                    }
                }
                // Rejection shows a toast and returns an empty replacement, which discards the
                // typed characters.
                ToastUtils.showToast(context, "\u81ea\u5b9a\u4e49\u91d1\u989d\u5e94\u57281-100000\u8c46\u4e4b\u95f4")
                return ""
            }
        }))
        // Cancel clears every selection and the custom text and hides the panel. It leaves
        // programId as it is.
        closeButton?.setOnClickListener(OnClickListener { v: View ->
            resetSelection()
            panel?.setVisibility(GONE)
            requestFocus()
            Utils.hideSoftInput(v.context, nameInput)
        })
        submitButton?.setOnClickListener(OnClickListener { v: View ->
            var amount: CharSequence = customAmountInput?.getText() ?: ""
            // A selected preset amount takes precedence over the custom amount
            for (i in 0..(optionsContainer?.getChildCount() ?: 0)) {
                // A selected child's text replaces the custom text. If none is selected, the
                // custom input's text is used even if that input is not selected.
                if (optionsContainer?.getChildAt(i)?.isSelected() == true) {
                    val textView: TextView = optionsContainer!!.getChildAt(i) as TextView
                    amount = textView.getText() ?: ""
                    break
                }
            }
            // No preset is selected and the custom field is empty, so nothing is sent.
            if (TextUtils.isEmpty(amount)) {
                ToastUtils.showToast(context, "\u81ea\u5b9a\u4e49\u91d1\u989d\u5e94\u57281-100000\u8c46\u4e4b\u95f4")
                return@OnClickListener
            }
            // The name is trimmed, so a name made only of spaces counts as empty; the field is
            // then cleared and refocused.
            var name: String = nameInput?.getText()?.trim()?.toString() ?: ""
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(context, "\u8868\u6f14\u9879\u76ee\u5b57\u6570\u5e94\u57281-10\u4e2a\u5b57\u4e4b\u95f4")
                nameInput?.setText("")
                nameInput?.requestFocus()
                return@OnClickListener
            }
            // The amount is parsed from text that came from a preset label or from the digits-only
            // custom input.
            val editProgramItem = ProgramItem()
            editProgramItem.programName = name
            editProgramItem.programRemarks = remarksInput?.getText()?.toString() ?: ""
            editProgramItem.amount = amount.toString().toInt()
            // The submit label chooses the request: fillEditForm sets the label compared here,
            // while the add button sets the one checked in the else branch.
            if ("\u66f4\u65b0" == submitButton?.getText()) {
                editProgramItem.programId = programId
                ProgramManager.getInstance()
                    .updateProgram(editProgramItem, liveId, object : JsonRequestListener {
                        override fun onResponse(response: JSONObject?) {
                            // Cleared before parsing, so a later add cannot carry this id.
                            programId = ""
                            HttpParseBean.parseBaseBean(
                                response.toString(),
                                ProgramItem::class.java
                            )
                            // The update response is not applied to the list. Instead the whole
                            // program data is fetched again and both the outer listener and the
                            // adapter get it.
                            ProgramManager.getInstance()
                                .fetchProgramTemplates(object : ModelRequestListener<ProgramData> {
                                    override fun onAsyncResponse(bean: ProgramData?) {

                                    }

                                    // listener is notified before the adapter is refreshed.
                                    override fun onResponse(response: ProgramData?) {
                                        listener?.onProgramsUpdated(response)
                                        setPrograms(response?.list)
                                    }

                                    override fun onFailure(
                                        e: HttpError?,
                                        errno: Int,
                                        msg: String?,
                                        response: ProgramData?
                                    ) {
                                        ToastUtils.showMessage(context, msg)
                                    }
                                })
                        }

                        override fun onFailure(
                            e: HttpError?,
                            errno: Int,
                            msg: String?,
                            error: JSONObject?
                        ) {
                            // Also cleared on failure, so the failed edit's id does not stay in
                            // the form.
                            programId = ""
                            ToastUtils.showMessage(context, msg)
                        }
                    })
            } else if ("\u786e\u5b9a" == submitButton?.getText()) {
                // The add result is handled by ProgramAddListener, which is given this view.
                ProgramManager.getInstance()
                    .addProgram(editProgramItem, liveId, ProgramAddListener(this))
            }
            // Runs right after the request is started, not when it completes, so the panel closes
            // before any response arrives.
            requestFocus()
            Utils.hideSoftInput(v.context, nameInput)
            resetSelection()
            panel?.setVisibility(GONE)
        })
        // Opens an empty form in add mode and reloads the presets. This restores each preset's
        // stored selected state, or selects the first preset when no prices are stored.
        findViewById<FrameLayout>(R.id.program_add).setOnClickListener(OnClickListener { v: View? ->
            nameInput?.setText("")
            remarksInput?.setText("")
            submitButton?.setText("\u786e\u5b9a")
            panel?.setVisibility(VISIBLE)
            loadDefaultAmounts()
        })
        // Starts the view with no program being edited.
        programId = ""
    }

    /**
     * Clears the whole amount group, including the custom text.
     */
    private fun resetSelection() {
        amountOneView?.setSelected(false)
        amountTwoView?.setSelected(false)
        amountThreeView?.setSelected(false)
        amountFourView?.setSelected(false)
        customAmountInput?.setSelected(false)
        customAmountInput?.setText("")
    }

    /**
     * Leaves the custom field's text and its selected state untouched.
     */
    private fun clearPresetSelection() {
        amountOneView?.setSelected(false)
        amountTwoView?.setSelected(false)
        amountThreeView?.setSelected(false)
        amountFourView?.setSelected(false)
    }

    /**
     * Each view adds one entry to amounts: the stored price at that position if present, otherwise
     * the fallback value. With no stored prices, amounts becomes [50, 100, 1000, 5000].
     */
    private fun loadDefaultAmounts() {
        amounts.clear()
        val query: List<ProgramPrice>? = JSONUtils.fromJson(
            PreferenceManager.getProgramPrices(),
            object : TypeToken<List<ProgramPrice>>() {}.type
        )
        // A null parse result is treated like an empty list.
        val size = if (query == null) 0 else query.size
        if (amountOneView != null) {
            val text = if (size > 0) query!![0].amount
                .toString() else "50".also {
                this.amounts.add(50)
            }
            if (size > 0) {
                this.amounts.add(query!![0].amount)
                amountOneView?.isSelected = query!![0].selected == 1
            } else {
                // With no stored prices, only the first preset is selected by default.
                amountOneView?.isSelected = true
            }
            amountOneView!!.text = text
        }
        if (amountTwoView != null) {
            val text = if (size > 1) query!![1].amount
                .toString() else "100".also {
                this.amounts.add(100)
            }
            if (size > 1) {
                this.amounts.add(query!![1].amount)
                amountTwoView?.isSelected = query!![1].selected == 1
            }
            amountTwoView!!.text = text
        }
        if (amountThreeView != null) {
            val text = if (size > 2) query!![2].amount
                .toString() else "1000".also {
                this.amounts.add(1000)
            }
            if (size > 2) {
                this.amounts.add(query!![2].amount)
                amountThreeView?.isSelected = query!![2].selected == 1
            }
            amountThreeView!!.text = text
        }
        if (amountFourView != null) {
            val text = if (size > 3) query!![3].amount
                .toString() else "5000".also {
                this.amounts.add(5000)
            }
            if (size > 3) {
                this.amounts.add(query!![3].amount)
                amountFourView?.isSelected = query!![3].selected == 1
            }
            amountFourView!!.text = text
        }
    }

    /**
     * A null item leaves the form unchanged.
     */
    fun fillEditForm(data: ProgramItem?) {
        if (data == null) {
            return
        }

        programId = data.programId
        panel?.setVisibility(VISIBLE)
        // This label makes the next submit send an update that carries programId.
        submitButton?.text = "\u66f4\u65b0"
        nameInput?.setText(data.programName)
        remarksInput?.setText(data.programRemarks)

        // Clears any earlier choice and custom text before the saved amount is applied.
        resetSelection()
        // Example: with amounts [50, 100, 1000, 5000], an amount of 1000 gives index 2 and selects
        // the third child, while 300 gives -1 and goes into the custom input.
        val index = amounts.indexOf(data.amount)
        if (index == -1) {
            customAmountInput?.isSelected = true
            customAmountInput?.setText(data.amount.toString())
        } else {
            optionsContainer?.getChildAt(index)?.isSelected = true
        }
    }

    /**
     * The empty text is shown for both null and empty lists; the adapter treats null as zero rows.
     */
    fun setPrograms(data: List<ProgramItem>?) {
        emptyView?.setVisibility(if (data == null || data.isEmpty()) VISIBLE else GONE)
        adapter?.setData(data)
    }

    /**
     * Public entry for external callers; null is ignored here and in fillEditForm.
     */
    fun startEdit(editProgram: ProgramItem?) {
        if (editProgram != null) {
            fillEditForm(editProgram)
        }
    }

    /**
     * Binds ProgramItem rows. Edit and delete taps go through the Listener set on it, and it
     * rebuilds every row whenever data is replaced.
     */
    class ProgramListAdapter : RecyclerView.Adapter<ProgramListAdapter.ViewHolder>() {
        var listener: Listener? = null
        var liveId: String? = ""

        private var items: List<ProgramItem>? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_program, parent, false)
            // liveId is read here, so each holder keeps the value current at its creation.
            val holder = ViewHolder(inflate, liveId)
            holder.listener = listener
            return holder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A null items list gives a count of zero, so this get is reached only when items is
            // set.
            holder.bind(items?.get(position))
        }

        override fun getItemCount(): Int {
            return if (items == null) 0 else items!!.size
        }

        /**
         * The list is stored by reference and all rows are rebound; there is no diffing.
         */
        fun setData(data: List<ProgramItem>?) {
            items = data
            notifyDataSetChanged()
        }



        /**
         * Holds one row's views and a delete-confirmation dialog that is reused for each item this
         * holder later shows.
         */
        class ViewHolder(itemView: View, liveId: String?) : RecyclerView.ViewHolder(itemView) {
            val liveId: String?
            private val nameView: TextView?
            private val remarksView: TextView?
            private val amountView: TextView?
            private val editButton: TextView?
            private val deleteButton: TextView?
            private var deleteDialog: CustomDialogNew? = null
            var listener: Listener? = null

            init {
                this.liveId = liveId
                nameView = itemView.findViewById<TextView>(R.id.program_item_name)
                remarksView = itemView.findViewById<TextView>(R.id.program_item_remarks)
                amountView = itemView.findViewById<TextView>(R.id.program_item_amount)
                amountView?.typeface = GlobalFunctionsLite.getTypeface()
                editButton = itemView.findViewById<TextView>(R.id.program_item_edit)
                deleteButton = itemView.findViewById<TextView>(R.id.program_item_delete)
            }

            /**
             * A null item leaves the row showing whatever it last displayed.
             */
            fun bind(data: ProgramItem?) {
                if (data == null) {
                    return
                }

                nameView?.text = data.programName
                // Empty remarks hide the view. Otherwise the remarks are shown after a fixed
                // prefix.
                if (remarksView != null) {
                    remarksView.setText(
                        (if (TextUtils.isEmpty(data.programRemarks)) {
                            remarksView.setVisibility(View.GONE)
                            ""
                        } else {
                            remarksView.setVisibility(View.VISIBLE)
                            "\u5907\u6ce8\uff1a" + data.programRemarks
                        })
                    )
                }
                amountView?.text = data.amount.toString()
                // The click handlers capture this item. Handlers are replaced on every bind, so a
                // recycled row acts on its current item.
                val programData: ProgramItem = data
                editButton?.setOnClickListener(OnClickListener { v: View? ->
                    if (this.listener != null) {
                        this.listener!!.onEditRequested(programData)
                    }
                })
                deleteButton?.setOnClickListener(OnClickListener { v: View? ->
                    showDeleteDialog(
                        programData.programId
                    )
                })
            }

            /**
             * The dialog is built once per holder, but its listener is replaced on each call so it
             * always uses the latest programId.
             */
            fun showDeleteDialog(programId: String?) {
                if (deleteDialog == null) {
                    val cdn = CustomDialogNew(itemView.context)
                    cdn.setContent("\u662f\u5426\u5220\u9664\u8be5\u8282\u76ee\uff1f")
                    deleteDialog = cdn
                }
                deleteDialog?.setDialogListener(object : CustomDialogListener {
                    override fun onclick(index: Int) {
                        // Only button index 1 forwards the delete; any other index just dismisses
                        // it.
                        if (index == 1) {
                            listener?.onDeleteRequested(programId)
                        }
                    }
                })
                deleteDialog?.show()
            }
        }

    }

}
