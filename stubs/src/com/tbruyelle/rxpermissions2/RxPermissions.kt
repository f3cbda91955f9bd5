// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), which the registry does not serve.
// Asks the system for runtime permissions through a headless fragment added to the caller's
// FragmentManager, and reports as an Observable whether all of them are granted.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import android.util.SparseArray

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissions private constructor(
    private val context: Context,
    private val fragmentManager: FragmentManager
) {

    constructor(activity: FragmentActivity) : this(activity, activity.supportFragmentManager)

    constructor(fragment: Fragment) : this(fragment.requireContext(), fragment.childFragmentManager)

    /**
     * Emits once, on the main thread: true when every permission is granted. Permissions not yet
     * granted are asked for when the Observable is subscribed to.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            Observable.just(true)
        } else {
            permissionsFragment().request(missing.toTypedArray())
        }
    }

    private fun permissionsFragment(): PermissionsFragment {
        val found = fragmentManager.findFragmentByTag(TAG) as PermissionsFragment?
        if (found != null) {
            return found
        }
        val fragment = PermissionsFragment()
        fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    /** Headless fragment that makes the system request and receives its result. */
    class PermissionsFragment : Fragment() {
        private val pending = SparseArray<AsyncSubject<Boolean>>()
        private var lastRequestCode = 0

        fun request(permissions: Array<String>): Observable<Boolean> {
            val result = AsyncSubject.create<Boolean>()
            val requestCode = ++lastRequestCode
            pending.put(requestCode, result)
            @Suppress("DEPRECATION")
            requestPermissions(permissions, requestCode)
            return result
        }

        @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val result = pending[requestCode] ?: return
            pending.remove(requestCode)
            // An interrupted request comes back with no results, which counts as denied.
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
