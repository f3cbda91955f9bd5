package com.sylelio.zd.base.rx

import android.widget.TextView

/**
 * Each subscription attaches its own watcher to this view and removes it again on dispose.
 */
fun TextView.textChanges(): InitialValueObservable<CharSequence> = TextViewTextChangesObservable(this)
