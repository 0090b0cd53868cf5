/*
 * Lets the user search for return fences around a centre point and returns the chosen one to the
 * caller. Every edit to the search box sends the text, the bike type and the centre coordinates to
 * the view model. The observers then show the list, an empty-state panel or an error toast.
 * `searchActive` is set before each request, and the observer uses it to hide results when the
 * query is blank. Tapping a row returns RESULT_OK with the fence flag and coordinates, sets
 * `SessionFlags.leaveReturnMode` and closes the screen.
 */
package com.fentera.travelclient.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.ui.keyboard.KeyboardUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setInvisible
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.binding.SearchReturnFenceBinding
import com.fentera.travelclient.common.base.BaseBindingActivity
import com.fentera.travelclient.common.data.SearchReturnFenceData
import com.fentera.travelclient.home.ui.adapter.SearchReturnFenceAdapter
import com.fentera.travelclient.home.viewmodel.SearchReturnFenceViewModel

class SearchReturnFenceActivity : BaseBindingActivity<SearchReturnFenceBinding>() {
    override fun createBinding(): SearchReturnFenceBinding = SearchReturnFenceBinding.inflate(layoutInflater)

    private lateinit var viewModel: SearchReturnFenceViewModel

    private lateinit var adapter: SearchReturnFenceAdapter

    //搜索框内容为空时为true
    private var searchActive = false

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(SearchReturnFenceViewModel::class.java)

        // A missing bikeTypeId stays null, and missing coordinates default to 0.0. All three are
        // passed unchanged to every search call.
        val bikeTypeId = intent.getStringExtra("bikeTypeId")
        val centerLat = intent.getDoubleExtra("centerLat", 0.00)
        val centerLng = intent.getDoubleExtra("centerLng", 0.00)


        binding.rvLocation.layoutManager = LinearLayoutManager(this)
        adapter = SearchReturnFenceAdapter()
        adapter.setOnItemClickListener { adapter, view, position ->
            val searchReturnFenceData = adapter.getItem(position) as SearchReturnFenceData
            val intent = Intent()
            // This is true only when the item type is exactly "fence". Any other type gives false.
            intent.putExtra("isHaveFence", searchReturnFenceData.type == "fence")
            intent.putExtra("lat", searchReturnFenceData.lat)
            intent.putExtra("lng", searchReturnFenceData.lng)
            setResult(Activity.RESULT_OK, intent)
            // Only an item pick sets this flag. The cancel and back actions finish without setting
            // it.
            SessionFlags.leaveReturnMode = true
            finish()
        }
        adapter.bindToRecyclerView(binding.rvLocation)


        binding.etSearchReturnFence.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The flag is updated before the search runs, so results are judged against the
                // current text. A whitespace-only query such as "  " is still sent, but its
                // results are hidden.
                searchActive = s.isNullOrBlank()
                viewModel.searchReturnFences(s.toString(), bikeTypeId, centerLat, centerLng)

                // `isBlank` also covers the empty case, so the delete button is hidden for empty
                // or whitespace-only text.
                if (s.isNullOrEmpty() || s.isBlank()) {
                    binding.llDelete.setInvisible(true)
                } else {
                    binding.llDelete.setInvisible(false)
                }
            }
        })
        binding.etSearchReturnFence.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this)
                true
            } else {
                false
            }
        }

        binding.tvCancelSearch.setOnClickListener { finish() }

        // Clearing the text triggers `afterTextChanged` with empty input, which sets
        // `searchActive` and hides this button.
        binding.llDelete.setOnClickListener { binding.etSearchReturnFence.setText(null) }


        binding.etSearchReturnFence.requestFocus()

    }

    override fun initListener() {
        viewModel.fenceList.observe(this, {
            // A blank query hides both the list and the empty-state panel. A non-blank query with
            // null or empty results shows the panel. Any other result fills the list.
            if (searchActive || it.isNullOrEmpty()) {
                binding.rvLocation.setShow(false)
                adapter.setNewData(null)
                if (searchActive)
                    binding.llNoReturnPoint.setShow(false)
                else
                    binding.llNoReturnPoint.setShow(true)
            } else {
                binding.rvLocation.setShow(true)
                binding.llNoReturnPoint.setShow(false)
                adapter.setNewData(it)

            }
        })
        // An error hides and clears the list but leaves the empty-state panel unchanged.
        viewModel.fenceError.observe(this) {

            binding.rvLocation.setShow(false)
            adapter.setNewData(null)

            ToastUtils.show(this, it.errorMessage)
        }

    }

}
