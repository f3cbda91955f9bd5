// Stand-in for LiveEventBus (com.jeremyliao.liveeventbus), which the registry does not serve.
// An in-process event bus on AndroidX LiveData: one channel per key, observed with a lifecycle
// owner and posted to from any thread, with delivery on the main thread.
package com.jeremyliao.liveeventbus

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class LiveEventBus private constructor() {

    companion object {
        private val instance = LiveEventBus()

        @JvmStatic
        fun get(): LiveEventBus = instance
    }

    private val channels = HashMap<String, Channel<Any?>>()
    private val config = Config()

    // Observers get values while their owner is at least CREATED (STARTED when false).
    private var alwaysActive = true
    // A channel that loses its last observer is dropped, and its last value with it.
    private var autoClear = false

    fun with(key: String): Observable<Any?> = channel(key)

    /** The same channel as with(key); type only fixes the type of its values. */
    fun <T> with(key: String, type: Class<T>): Observable<T> = channel(key)

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> channel(key: String): Observable<T> =
        channels.getOrPut(key) { Channel(key) } as Observable<T>

    fun config(): Config = config

    inner class Config {
        // Only in-process posts are made, so the context is not needed to receive broadcasts.
        fun supportBroadcast(context: Context): Config = this

        fun lifecycleObserverAlwaysActive(active: Boolean): Config {
            alwaysActive = active
            return this
        }

        fun autoClear(clear: Boolean): Config {
            autoClear = clear
            return this
        }
    }

    interface Observable<T> {
        /** Delivers only values posted after this call. */
        fun observe(owner: LifecycleOwner, observer: Observer<T>)

        /** Also delivers the last value posted before this call, if any. */
        fun observeSticky(owner: LifecycleOwner, observer: Observer<T>)

        /** Safe from any thread; observers are called on the main thread. */
        fun post(value: T)
    }

    private inner class Channel<T>(private val key: String) : Observable<T> {
        private val mainHandler = Handler(Looper.getMainLooper())
        // Count of values set, kept on the main thread to tell old values from new ones.
        private var posted = 0

        private val liveData = object : MutableLiveData<T>() {
            override fun removeObserver(observer: Observer<in T>) {
                super.removeObserver(observer)
                if (autoClear && !hasObservers()) {
                    synchronized(this@LiveEventBus) { channels.remove(key) }
                }
            }
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
            val since = posted
            observeSticky(owner, Observer { if (posted > since) observer.onChanged(it) })
        }

        override fun observeSticky(owner: LifecycleOwner, observer: Observer<T>) {
            liveData.observe(if (alwaysActive) CreatedIsActive(owner) else owner, observer)
        }

        override fun post(value: T) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                set(value)
            } else {
                // Each post is delivered, where LiveData.postValue would keep only the latest.
                mainHandler.post { set(value) }
            }
        }

        private fun set(value: T) {
            posted++
            liveData.value = value
        }
    }

    /**
     * Mirrors an owner's lifecycle, reporting CREATED as STARTED, so that LiveData treats
     * an observer as active from the owner's creation until its destruction.
     */
    private class CreatedIsActive(owner: LifecycleOwner) : LifecycleOwner, LifecycleEventObserver {
        private val registry = LifecycleRegistry(this)

        override val lifecycle: Lifecycle
            get() = registry

        init {
            owner.lifecycle.addObserver(this)
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            val state = event.targetState
            if (state == Lifecycle.State.DESTROYED) {
                source.lifecycle.removeObserver(this)
            }
            registry.currentState = if (state == Lifecycle.State.CREATED) Lifecycle.State.STARTED else state
        }
    }
}
