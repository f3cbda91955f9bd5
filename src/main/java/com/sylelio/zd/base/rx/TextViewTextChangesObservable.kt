/*
 * Turns a TextView's text edits into an observable stream. Each subscriber gets its own Listener,
 * which is first handed to the observer as its Disposable and then registered on the view as a
 * TextWatcher. Every text change pushes the current text until disposal, when the watcher is taken
 * off the view again.
 */
package com.sylelio.zd.base.rx

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

internal class TextViewTextChangesObservable(private val view: TextView) : InitialValueObservable<CharSequence>() {

    override fun subscribeListener(observer: Observer<in CharSequence>) {
        val listener = Listener(view, observer)
        observer.onSubscribe(listener)
        view.addTextChangedListener(listener)
    }

    /**
     * Read from the view each time it is accessed, so it reflects the text at that moment.
     */
    override val initialValue: CharSequence
        get() = view.text

    private class Listener(private val view: TextView,
                           private val observer: Observer<in CharSequence>) :
            MainThreadDisposable(), TextWatcher {

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Callbacks can still arrive after dispose() but before onDispose has removed the
            // watcher, so they are dropped here.
            if (!isDisposed) {
                observer.onNext(s)
            }
        }

        override fun onDispose() {
            view.removeTextChangedListener(this)
        }

        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }
    }
}

fun TextView.textChanges(): InitialValueObservable<CharSequence> = TextViewTextChangesObservable(this)
