/*
 * Drives a search screen where typing queries suggestions and tapping one opens its page. Text
 * changes are debounced; text under two characters shows the saved history, and longer text is
 * sent to the suggestion API on an io thread. The answer comes back to the main thread as
 * suggestion items or as the one status item (progress, error or empty). History is read from
 * preferences in onCreate before the editor stream starts. A tap writes the item to the front of
 * the stored history and then closes the screen.
 */
package com.sylelio.zd.search

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusActivity
import com.sylelio.zd.base.helper.PreferenceHelper
import com.sylelio.zd.base.rx.textChanges
import com.sylelio.zd.base.util.hideKeyboard
import com.sylelio.zd.base.util.setStatusBarColor
import com.sylelio.zd.base.util.showKeyboard
import com.sylelio.zd.net.api.getApiServe
import com.sylelio.zd.search.adapter.AdapterSearch
import com.sylelio.zd.search.adapter.HistoryClearItem
import com.sylelio.zd.search.adapter.OnSearchClearListener
import com.sylelio.zd.search.adapter.OnSearchClickListener
import com.sylelio.zd.search.adapter.OnSearchStatusListener
import com.sylelio.zd.search.adapter.SearchHistoryItem
import com.sylelio.zd.search.adapter.SearchStatusItem
import com.sylelio.zd.search.adapter.SearchSuggestItem
import com.sylelio.zd.search.data.SearchAssociateRequest
import com.sylelio.zd.search.data.SearchInfo
import com.sylelio.zd.web.WebUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search.*
import java.util.concurrent.TimeUnit

class SearchActivity : BaseStatusActivity(), OnSearchClickListener,
    OnSearchClearListener {
    companion object {
        private const val KEY_SEARCH_HISTORY = "search_history"
    }
    private val searchAdapter: AdapterSearch by lazy { AdapterSearch(this) }
    private val searchClear = HistoryClearItem(this)
    /**
     * Filled once from preferences in onCreate; saveSearchHistory writes only to preferences and
     * leaves this list unchanged.
     */
    private var searchHistory = ArrayList<SearchHistoryItem>()
    private val listStatusItem = SearchStatusItem()

    override fun getContentLayoutId(): Int = R.layout.activity_search
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(this, Color.WHITE)
        showOrHideBar(false)
        rv_main.layoutManager=LinearLayoutManager(this)
        rv_main.adapter=searchAdapter
        btn_cancel.setOnClickListener { onBackPressed() }
        // Runs before initSearchEditor, so the short-text branch finds the history already loaded.
        loadSearchHistory()
        initSearchEditor()
        // Setting the same text back emits a new text change, so the whole pipeline runs again for
        // the current query.
        listStatusItem.onSearchStatusListener = object : OnSearchStatusListener {
            override fun onRefresh() {
                val text = et_search.text
                et_search.setText(text)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showKeyboard(et_search)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }



    //搜索编辑框事件初始化
    private fun initSearchEditor() {
        // Only the last text within 300 ms passes: typing "ab" then "abc" quickly sends just
        // "abc".
        val search = et_search.textChanges()
            .debounce(300L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // For "" or "a", shows the clear item followed by the history, or an empty list
                // when there is no history; no request is made.
                if (it.length < 2) {
                    searchAdapter.clear()
                    if (searchHistory.size > 0) {
                        searchAdapter.add(searchClear)
                        searchAdapter.addAll(searchHistory)
                    }
                    return@filter false
                }
                true
            }

            .doOnNext {
                // Runs on the main thread before the switch to io, so the progress state replaces
                // the list as soon as the request starts.
                listStatusItem.showProgress()
                searchAdapter.replaceAll(listOf(listStatusItem))
            }
            .observeOn(Schedulers.io())
            // A newer query drops the answer to an older one, so late answers never show.
            .switchMap {
                val request = SearchAssociateRequest()
                request.paramKey = it.toString()
                // A failure becomes a result inside switchMap, so the stream outlives it and retry
                // can ask again.
                getApiServe(this).searchAssociate(request)
                    // Asked on a thread of its own, so a newer query can cancel it while it waits.
                    .subscribeOn(Schedulers.io())
                    .map {
                        // Turns the server reply into a SearchResult, keeping its message only on
                        // failure.
                        if (it.success) {
                            SearchResult(true, "", it.data)
                        }else{
                            SearchResult(false,it.message,null)
                        }
                    }
                    .onErrorResumeNext { t: Throwable ->
                        Observable.just(SearchResult(false, t.message, null))
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            // An answer that arrives after the text was cut below two characters keeps the history.
            .filter { et_search.text.length >= 2 }
            .filter {
                // The status item is already the only row after doOnNext, so updating it is enough
                // to show the error.
                if (!it.success) {
                    listStatusItem.showError(it.msg, R.drawable.ic_error_serve)
                    searchAdapter.update(listStatusItem)
                    return@filter false
                }
                true
            }
            .filter{
               // Null data counts as zero items and shows the empty state.
               if ((it.data?.size?: 0)==0) {
                   listStatusItem.showEmpty()
                   searchAdapter.update(listStatusItem)
                   return@filter false
               }
                true
            }.subscribe {
                // Past the filters, data is known to be non-null and non-empty, so the !! cannot
                // fail here.
                val records=ArrayList<SearchSuggestItem>()
                for (info in it.data!!) {
                    records.add(SearchSuggestItem(info,this))
                }
                searchAdapter.replaceAll(records)
            }
        addDisposable(search)
    }

    /**
     * History is saved before finish so the chosen item is stored while the activity is still
     * running.
     */
    override fun searchClick(info: SearchInfo) {
        saveSearchHistory(info)
        WebUtils.turnToWeb(this,info.skipUrl)
        finish()
    }

    /**
     * Clears the in-memory list, the visible rows and the stored key, so the history stays empty
     * after a restart.
     */
    override fun searchClear() {
        searchHistory.clear()
        searchAdapter.clear()
        clearSearchHistory()
    }

    private fun loadSearchHistory() {
        // Null when nothing is stored, which leaves the history empty.
        val history=PreferenceHelper.serializableGet<ArrayList<SearchInfo>>(KEY_SEARCH_HISTORY)
        (history?: arrayListOf()).forEach {
            searchHistory.add(SearchHistoryItem(it,this))
        }
    }

    private fun clearSearchHistory(){
        PreferenceHelper.serializableDelete(KEY_SEARCH_HISTORY)
    }

    /**
     * The chosen item goes first and older entries with the same spuNo are dropped: history
     * [A,B,C,D,E] plus a tap on C gives [C,A,B,D,E].
     */
    private fun saveSearchHistory(info: SearchInfo){
        val records=ArrayList<SearchInfo>()
        records.add(info)
        searchHistory.forEach {
            if (it.info.spuNo != info.spuNo) {
                records.add(it.info)
            }
        }
        // Keeps at most five: a new F before [A,B,C,D,E] gives six, cut to [F,A,B,C,D]; the copy
        // stores a standalone ArrayList, not a view of records.
        val list=if (records.size>5) ArrayList(records.subList(0,5)) else records
        PreferenceHelper.serializablePut(KEY_SEARCH_HISTORY,list)
    }
}
