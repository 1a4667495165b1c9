/*
 * Exposes Health Connect operations on sleep session records to Java callers as static, blocking
 * calls. Each method gets a Health Connect client, and five of the seven first check that the app
 * holds every entry in permissions before syncing, deleting, posting a popup or reporting grant
 * state. Work runs in a coroutine launched inside runBlocking, so the caller's thread waits until
 * the Health Connect call finishes. Failures are logged under tag and swallowed rather than
 * thrown. Results that drive UI are reported by posting the caller's Runnable to the main looper.
 */
package com.telnonex.applications.serenity.connectedapps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class HealthConnectKt {

companion object HealthConnectCompanion {

    /**
     * Log tag for every error below. It is declared var, so reassigning it changes the tag of all
     * later log lines.
     */
    var tag = "HealthConnectKt"

    /**
     * Single-entry set built from SleepSessionRecord::class; every gate below requires containsAll of it, so a
     * partial grant counts as not granted.
     */
    val permissions = setOf(HealthPermission.getWritePermission(SleepSessionRecord::class))

    @JvmStatic
    public fun pushMostRecentSleep2(context: Context)
    {
        // Both HealthConnectSync checks must return true. && skips isHealthConnectReady when
        // needsInstallPrompt is false, and nothing is logged when either check fails.
        if(HealthConnectSync.needsInstallPrompt(context) && HealthConnectSync.isHealthConnectReady(context))
        {
            try {
                // runBlocking waits for its launched child, so the calling thread blocks until the
                // sync below returns.
                runBlocking {
                    launch {
                        // The inner try catches failures from client creation, the permission
                        // lookup and the sync, so they are logged here rather than escaping
                        // runBlocking.
                        try {
                            val healthConnectClient = HealthConnectClient.getOrCreate(context)
                            val granted = healthConnectClient.permissionController.getGrantedPermissions()
                            // A missing permission skips the sync silently, and the caller gets no
                            // signal.
                            if (granted.containsAll(permissions)) {
                                HealthConnectSync.syncLatestSleep(context)
                            }
                        }catch (e: Exception) { Log.e(tag, "[pushMostRecentSleep() - launch]" + e)
                        }
                    }
                }
            }catch (e: Exception) { Log.e(tag, "[pushMostRecentSleep() - runBlocking]" + e)
            }
        }
    }

    @JvmStatic
    public fun pushSleep2(context: Context)
    {
        if(HealthConnectSync.needsInstallPrompt(context) && HealthConnectSync.isHealthConnectReady(context))
        {
            try {
                runBlocking {
                    launch {
                        try {
                            val healthConnectClient = HealthConnectClient.getOrCreate(context)
                            val granted = healthConnectClient.permissionController.getGrantedPermissions()
                            if (granted.containsAll(permissions)) {
                                // Same gate as pushMostRecentSleep2, but
                                // HealthConnectSync.syncLastMonth is called instead of
                                // syncLatestSleep.
                                HealthConnectSync.syncLastMonth(context)
                            }
                        }catch (e: Exception) { Log.e(tag, "[pushSleep() - launch]" + e) }
                    }
                }
            }catch (e: Exception) { Log.e(tag, "[pushSleep() - runBlocking]" + e) }
        }
    }

    @JvmStatic
    public fun insertRecords2(records : List<SleepSessionRecord>, context: Context)
    {
        // Unlike the other writers, no install, readiness or permission check runs first. Any
        // exception thrown by insertRecords is only logged, so the caller cannot tell whether the
        // records were stored.
        try {
            runBlocking {
                launch {
                    try {
                        val healthConnectClient = HealthConnectClient.getOrCreate(context)
                        healthConnectClient.insertRecords(records)
                    }
                    catch (e: Exception) { Log.e(tag, "[insertRecords() - launch]" + e) }
                }
            }
        }catch (e: Exception) { Log.e(tag, "[insertRecords() - runBlocking]" + e) }
    }

    @JvmStatic
    public fun deleteSleep2(startMillis: Long, endMillis: Long, context: Context)
    {
        if(HealthConnectSync.needsInstallPrompt(context) && HealthConnectSync.isHealthConnectReady(context))
        {
            try {
                runBlocking {
                    launch {
                        try {
                            val healthConnectClient = HealthConnectClient.getOrCreate(context)
                            val granted = healthConnectClient.permissionController.getGrantedPermissions()
                            if (granted.containsAll(permissions)) {
                                // Epoch milliseconds become Instants. For example, startMillis 0
                                // and endMillis 86_400_000 select the first 24 hours after the
                                // epoch, and sleep sessions matched by that filter are deleted.
                                val start = Instant.ofEpochMilli(startMillis)
                                val end = Instant.ofEpochMilli(endMillis)
                                val timeRangeFilter = TimeRangeFilter.between(start, end)
                                healthConnectClient.deleteRecords(SleepSessionRecord::class, timeRangeFilter)
                            }
                        }catch (e: Exception) { Log.e(tag, "[deleteSleep() - launch]" + e) }
                    }
                }
            }catch (e: Exception) { Log.e(tag, "[deleteSleep() - runBlocking]" + e) }
        }
    }

    @JvmStatic
    public fun revokePermissions2(context: Context)
    {
        // Same two checks as the other methods, in the opposite order. revokeAllPermissions drops
        // every Health Connect permission the app holds, not only the permissions set.
        if(HealthConnectSync.isHealthConnectReady(context) && HealthConnectSync.needsInstallPrompt(context))
        {
            try {
                runBlocking {
                    launch {
                        try {
                            val healthConnectClient = HealthConnectClient.getOrCreate(context)
                            healthConnectClient.permissionController.revokeAllPermissions()
                        }catch (e: Exception) { Log.e(tag, "[revokePermissions() - launch]" + e) }
                    }
                }
            }catch (e: Exception) { Log.e(tag, "[revokePermissions() - runBlocking]" + e) }
        }
    }

    // Posts the popup action unless all permissions are already granted; on failure it is posted anyway.
    @JvmStatic
    public fun showHealthConnectPopup2(context: Context, action : Runnable, delayMs : Long) {

        // Nothing is posted when needsInstallPrompt is false, so this check outranks every later
        // branch.
        if (!HealthConnectSync.needsInstallPrompt(context)) return

        if(HealthConnectSync.isHealthConnectReady(context))
        {
           try {
               runBlocking {
                   launch {
                       try {
                           val healthConnectClient = HealthConnectClient.getOrCreate(context)
                           val granted = healthConnectClient.permissionController.getGrantedPermissions()
                           if (!granted.containsAll(permissions)) {
                               // postDelayed returns at once. The action runs on the main thread
                               // delayMs later, so this method does not wait for the popup.
                               Handler(Looper.getMainLooper()).postDelayed(action, delayMs)
                           }
                       }catch (e: Exception) {
                           Log.e(tag, "[showHealthConnectPopup()-launch]" + e)
                           Handler(Looper.getMainLooper()).postDelayed(action, delayMs)
                       }
                   }
               }
           }catch (e: Exception)
           {
               // Failures outside the coroutine also post the action, so an error leads to the
               // popup rather than silence.
               Log.e(tag, "[showHealthConnectPopup()-runBlocking]" + e)
               Handler(Looper.getMainLooper()).postDelayed(action, delayMs)
           }
        }
        else
        {
            // When Health Connect isn't ready, the action is posted without looking up
            // permissions.
            Handler(Looper.getMainLooper()).postDelayed(action, delayMs)
        }
    }

    @JvmStatic
    public fun onResume2(context: Context, onGranted : Runnable, onDenied: Runnable)
    {
        try {
            runBlocking {
                launch {
                    try {
                        val healthConnectClient = context?.let { HealthConnectClient.getOrCreate(it) } ?: return@launch
                        val granted = healthConnectClient.permissionController.getGrantedPermissions()
                        val handler = Handler(Looper.getMainLooper())
                        // This branch posts exactly one of onGranted or onDenied. Both are queued
                        // on the main looper, so when onResume2 is called from the main thread
                        // they run only after it returns.
                        if (granted.containsAll(permissions)) {
                            handler.post(onGranted)
                        } else {
                            handler.post(onDenied)
                        }
                    }catch (e: Exception)
                    {
                        Log.e(tag, "[onResume()-launch{}]" + e)
                        // Any failure is reported as denial, so callers treat errors the same as a
                        // missing grant.
                        Handler(Looper.getMainLooper()).post(onDenied)
                    }
                }
            }
        }catch (e: Exception)
        {
            Log.e(tag, "[onResume()-runBlocking{}]" + e)
            // runBlocking failures also post onDenied, keeping the denied path the result of every
            // error case.
            Handler(Looper.getMainLooper()).post(onDenied)
        }
    }

}
}
