/*
 * Scans codes through a camera view and hands each decoded text to subclasses through
 * onScanResult. The listener set in onCreate plays the loaded beep and posts the text as a message
 * to scanHandler, whose callback then calls onScanResult. onResume and onPause open and close the
 * camera and scanning together, and each one toggles the flashlight once, so the two must stay
 * paired. onDestroy stops the scanner, clears the result delegate and releases the sound.
 */
package com.fentera.szxing_library

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_common_scan.*
import me.devilsen.czxing.code.BarcodeFormat
import me.devilsen.czxing.util.SoundPoolUtil
import me.devilsen.czxing.view.ScanActivityDelegate
import me.devilsen.czxing.view.ScanListener

open class CommonScanActivity : AppCompatActivity() {

    private val messageWhat = 1

    /**
     * Handler(Callback) binds to the looper of the thread that creates the activity, so
     * onScanResult runs there and not on the thread that reports the scan; the callback returns
     * true in every case, so it consumes messages with any other what value without acting on
     * them.
     */
    private val scanHandler = Handler(Handler.Callback {
        when (it.what) {
            messageWhat -> {
                onScanResult(it.obj.toString())
            }
        }
        true
    })


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_scan)
        setSupportActionBar(toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        soundPool = SoundPoolUtil().apply {
            load(this@CommonScanActivity,R.raw.beep)
        }
        scanView.setScanListener(object : ScanListener {
            override fun onScanSuccess(result: String, format: BarcodeFormat) {
                soundPool?.play()
                // The handler acts only on messages whose what equals messageWhat, so both fields
                // must be set before sending.
                val message = Message.obtain()
                message.obj = result
                message.what = messageWhat
                scanHandler.sendMessage(message)
            }

            override fun onOpenCameraError() {

            }
        })
    }

    override fun onResume() {
        super.onResume()
        scanView.openCamera()
        scanView.startScan()
        scanView.onFlashLightClick()
    }
    override fun onPause() {
        super.onPause()
        // Turns the light off again, so each onResume turns it on; scan and camera come back there too.
        scanView.onFlashLightClick()
        scanView.stopScan()
        scanView.closeCamera()
    }
    override fun onDestroy() {
        //关闭扫描
        scanView.stopScan()
        //关闭相机
        scanView.closeCamera()
        scanView.onDestroy()
        scanView.onDestroy()
        //清理对象,防止内存泄漏
        super.onDestroy()
        ScanActivityDelegate.getInstance().setScanResultDelegate(null)
        //清理声音
        soundPool?.release()
    }

    /**
     * Empty hook for subclasses, called with each decoded text after the beep has played.
     */
    open fun onScanResult(result: String) {

    }

    /**
     * Stays null until onCreate loads the beep, which is why the listener and onDestroy use safe
     * calls.
     */
    private var soundPool: SoundPoolUtil? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
