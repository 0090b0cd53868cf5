/*
 * Swaps a loading indicator with content: show reveals the loading view with an endless one-second
 * linear spin around its centre and hides the content, and hide reverses both and stops the spin.
 * One RotateAnimation, built on the first show, is shared by all callers.
 */
package com.fentera.travelclient.common.anim

import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.fentera.baselibrary.setShow

/**
* @note: 页面正在加载时的加载动画
*/
object LoadingAnimator {
	private var animation: RotateAnimation? = null

	fun show(loadingView: View?, contentView: View?) {
		if (null == animation) animation = RotateAnimation(0f, (360 - 1).toFloat(),
			RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
		loadingView?.apply{
			setShow(true)
			this@LoadingAnimator.animation?.apply{
				duration = 1000
				repeatCount = RotateAnimation.INFINITE
				repeatMode = RotateAnimation.RESTART
				interpolator = LinearInterpolator()
				fillAfter = true
				startAnimation(this)
			}
		}
		contentView?.apply{setShow(false)}
	}

	fun hide(loadingView: View?, contentView: View?) {
		loadingView?.apply {
			setShow(false)
			clearAnimation()
		}
		contentView?.apply { setShow(true) }
	}

}
